/*
 * Declares a non-suspending call that exchanges a token string for a RefreshTokenResponse.
 */
package services.migraine.rest.client.token

import services.common.RefreshTokenResponse

interface TokenServiceClient {
    fun refreshToken(token: String): RefreshTokenResponse
}
