/*
 * Retrofit contract that POSTs the token string as the body and returns an ApiResult.
 */
package services.migraine.rest.client.token

import retrofit2.http.Body
import retrofit2.http.POST
import services.common.ApiResult
import services.common.RefreshTokenResponse

interface TokenServiceRestAPI {
    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root.
     */
    @POST("/v37/authTokens/refresh")
    suspend fun refreshToken(@Body token: String): ApiResult<RefreshTokenResponse>
}
