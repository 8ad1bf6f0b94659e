/*
 * Recovers from a 401 by refreshing the stored auth token once and resending the request with the
 * new token. Each outcome is logged and sent to analytics along with the attempt count. If there
 * is no stored token, the refresh throws, or it brings no new token, the first 401 response is
 * passed back. A successful refresh also writes the new token and its expiry into the token
 * provider, so later requests pick it up.
 */
package services.migraine.rest.client.interceptor

import analytics.Analytics
import analytics.EventKeys
import com.garbenor.javax.ws.rs.NotAuthorizedException
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import services.common.RefreshTokenResponse
import services.migraine.rest.client.AuthTokenProvider
import services.migraine.rest.client.token.TokenServiceClient

class AuthResponseInterceptor(
    private val authTokenProvider: AuthTokenProvider,
    private val serviceClient: TokenServiceClient
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        var tryCount: Long = 0
        // With RETRY_MAX at 1 the loop body runs at most once. A refresh rejected as unauthorized
        // raises tryCount to 1, and continue then ends the loop, returning the first 401. After a
        // resend, the second response is returned whatever its status.
        while (isUnauthorized(response) && tryCount < RETRY_MAX) {
            Logger.d("Response is Unauthorized")
            val storedAuthToken = authTokenProvider.getAuthToken()
            if (storedAuthToken.isNullOrBlank()) {
                Logger.d("No stored auth token, skipping token refresh")
                sendAnalyticsEvent(EventKeys.refreshTokenSkippedNoTokenEvent, tryCount)
                break
            }
            sendAnalyticsEvent(EventKeys.refreshTokenStartEvent, tryCount)
            // Compared with the token this request actually carried. An absent header becomes
            // empty, so any non-empty new token counts as different.
            val originalAuthToken = request.header(AUTHENTICATION_HEADER) ?: ""
            val refreshResponse: RefreshTokenResponse
            try {
                Logger.d("Trying to refresh token")
                refreshResponse = serviceClient.refreshToken(storedAuthToken)
            } catch (e: NotAuthorizedException) {
                Logger.e(e, "Failed to refresh token")
                sendAnalyticsEvent(EventKeys.refreshTokenFailedUnauthorizedEvent, tryCount)
                ++tryCount
                continue
            } catch (e: Exception) {
                Logger.e(e, "Failed to refresh token")
                sendAnalyticsEvent(EventKeys.refreshTokenFailedOtherEvent, tryCount)
                return response
            }
            val newAuthToken = refreshResponse.authenticationToken

            // The match ignores case. Getting back the same token leaves nothing new to resend
            // with, so the 401 is returned.
            if (newAuthToken.isNullOrEmpty() || newAuthToken.equals(originalAuthToken, true)) {
                return response
            }
            Logger.d("Token successfully refreshed")
            authTokenProvider.setAuthToken(newAuthToken)
            authTokenProvider.updateAuthTokenExpirationTime(refreshResponse.expiresAtMillis)
            sendAnalyticsEvent(EventKeys.refreshTokenSucceedEvent, tryCount)
            // The old header is removed first so the resend carries only the new token, not both.
            request =
                request.newBuilder().removeHeader(AUTHENTICATION_HEADER).addHeader(AUTHENTICATION_HEADER, newAuthToken).build()
            // The 401 is closed before the resend, so its connection can be reused.
            response.close()
            response = chain.proceed(request)
            ++tryCount
        }
        return response
    }

    private fun isUnauthorized(response: Response): Boolean {
        return !response.isSuccessful && response.code == com.garbenor.javax.ws.rs.Response.Status.UNAUTHORIZED.statusCode
    }

    private fun sendAnalyticsEvent(eventName: String, tryCount: Long) {
        Analytics.sendEventToAnalytics(
            AuthResponseInterceptor::class.java.name,
            EventKeys.authorizationHeader,
            EventKeys.authToken,
            eventName,
            mapOf(TRY_COUNT_ATTRIBUTE to tryCount.toString())
        )
    }

    companion object {
        private const val AUTHENTICATION_HEADER = "X-AUTH-TOKEN"
        private const val RETRY_MAX = 1
        private const val TRY_COUNT_ATTRIBUTE = "try_count"
    }
}
