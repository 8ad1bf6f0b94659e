/*
 * Implements TokenServiceClient by calling the suspending REST method through
 * RestAPIUtils.unwrapBlocking from a plain function, which yields the RefreshTokenResponse inside
 * the ApiResult.
 */
package services.migraine.rest.client.token

import services.common.RefreshTokenResponse
import services.migraine.rest.client.RestAPIUtils

class TokenServiceClientImpl(private val service: TokenServiceRestAPI) : TokenServiceClient {

    override fun refreshToken(token: String): RefreshTokenResponse =
        RestAPIUtils.unwrapBlocking { service.refreshToken(token) }
}
