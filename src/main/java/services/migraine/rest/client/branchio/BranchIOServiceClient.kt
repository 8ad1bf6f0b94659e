/*
 * Blocking lookup of deep-link data by link URL and branch key.
 */
package services.migraine.rest.client.branchio

interface BranchIOServiceClient {
  fun getDeepLinkInfo(deepLink: String?, branchKey: String?): Map<Any, Any>
}
