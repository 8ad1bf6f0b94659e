/*
 * Contract for holding an auth token, its expiration time, and whether requests may go without a
 * token.
 */
package services.migraine.rest.client

interface AuthTokenProvider {
    fun getAuthTokenExpirationTime(): Long

    fun getAuthToken(): String?

    fun setAuthToken(token: String)

    fun updateAuthTokenExpirationTime(serverTime: Long?)

    fun allowRequestsWithoutToken(): Boolean
}
