/*
 * Bridges the suspending BranchIOServiceRestAPI call to the blocking BranchIOServiceClient by
 * running it in runBlocking, so the caller's thread waits for the response.
 */
package services.migraine.rest.client.branchio

import kotlinx.coroutines.runBlocking

class BranchIOServiceClientImpl(private val service: BranchIOServiceRestAPI) :
    BranchIOServiceClient {
  override fun getDeepLinkInfo(deepLink: String?, branchKey: String?): Map<Any, Any> = runBlocking {
    service.getDeepLinkInfo(deepLink, branchKey)
  }
}
