/*
 * Retrofit GET /v1/url; a null link or key leaves that query parameter out.
 */
package services.migraine.rest.client.branchio

import retrofit2.http.GET
import retrofit2.http.Query

interface BranchIOServiceRestAPI {
  @GET("/v1/url") suspend fun getDeepLinkInfo(@Query("url") deepLink: String?, @Query("branch_key") branchKey: String?): Map<Any, Any>
}
