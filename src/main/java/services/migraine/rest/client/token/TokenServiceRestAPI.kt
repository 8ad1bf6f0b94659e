package services.migraine.rest.client.token

import dh.a_2
import dh.o_2
import services.common.ApiResult
import services.common.RefreshTokenResponse

interface TokenServiceRestAPI {
    /**
     * The path carries a version segment, so a server version change must be made here.
     */
    @o_2("/v37/authTokens/refresh")
    suspend fun refreshToken(@a_2 token: String): ApiResult<RefreshTokenResponse>
}
