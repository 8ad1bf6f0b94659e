/*
 * Retrofit call that POSTs a BrazeRequest as JSON and decodes a BrazeResponse; the path has no
 * leading slash, so it resolves under the base URL's path.
 */
package services.migraine.rest.client.braze

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import services.migraine.rest.client.request.BrazeRequest
import services.migraine.rest.client.response.BrazeResponse

interface BrazeApiService {
  @Headers("Content-Type: application/json")
  @POST("users/export/ids")
  suspend fun exportUserData(@Body request: BrazeRequest): BrazeResponse
}
