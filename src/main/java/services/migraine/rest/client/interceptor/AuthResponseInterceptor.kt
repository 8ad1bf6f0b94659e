package services.migraine.rest.client.interceptor

import analytics.Analytics
import analytics.EventKeys
import com.garbenor.javax.ws.rs.NotAuthorizedException
import nh.a_2
import okhttp3.Interceptor
import com.garbenor.javax.ws.rs.Response
import services.common.RefreshTokenResponse
import services.migraine.rest.client.AuthTokenProvider
import services.migraine.rest.client.token.TokenServiceClient

/**
 * On a 401, refreshes the stored token and resends the request with the new one.
 */
class AuthResponseInterceptor(
    private val authTokenProvider: AuthTokenProvider,
    private val serviceClient: TokenServiceClient
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        var tryCount: Long = 0
        // RETRY_MAX is 1. tryCount starts at 0 and becomes 1 after any refresh attempt, so each
        // call makes at most one refresh and one resend.
        while (isUnauthorized(response) && tryCount < RETRY_MAX) {
            val logTree = a_2.a

            logTree.a("Response is Unauthorized")
            val storedAuthToken = authTokenProvider.authToken
            // Without a stored token there is nothing to refresh, so the 401 is returned.
            if (storedAuthToken.isNullOrBlank()) {
                logTree.a("No stored auth token, skipping token refresh")
                sendAnalyticsEvent(EventKeys.AUTH_RESPONSE_INTERCEPTOR_REFRESH_TOKEN_SKIPPED_NO_TOKEN, tryCount)
                break
            }
            sendAnalyticsEvent(EventKeys.AUTH_RESPONSE_INTERCEPTOR_START_REFRESH_TOKEN, tryCount)
            val originalAuthToken = request.header(AUTHENTICATION_HEADER) ?: ""
            val refreshResponse: RefreshTokenResponse
            try {
                logTree.a("Trying to refresh token")
                refreshResponse = serviceClient.refreshToken(storedAuthToken)
            } catch (e: NotAuthorizedException) {
                a_2.a.f(e, "Failed to refresh token")
                sendAnalyticsEvent(EventKeys.AUTH_RESPONSE_INTERCEPTOR_REFRESH_TOKEN_FAILED_UNAUTHORIZED, tryCount)
                ++tryCount
                continue
            } catch (e: Exception) {
                a_2.a.f(e, "Failed to refresh token")
                sendAnalyticsEvent(EventKeys.AUTH_RESPONSE_INTERCEPTOR_REFRESH_TOKEN_FAILED_NOT_UNAUTHORIZED, tryCount)
                return response
            }
            val newAuthToken = refreshResponse.authenticationToken

            // An empty token, or one equal (ignoring case) to the token just rejected, cannot
            // help, so the 401 is returned.
            if (newAuthToken.isNullOrEmpty() || newAuthToken.equals(originalAuthToken, true)) {
                return response
            }
            logTree.a("Token successfully refreshed")
            // Stored before the resend, so later requests pick up the new token.
            authTokenProvider.setAuthToken(newAuthToken)
            authTokenProvider.updateAuthTokenExpirationTime(refreshResponse.expiresAtMillis)
            sendAnalyticsEvent(EventKeys.AUTH_RESPONSE_INTERCEPTOR_REFRESH_TOKEN_SUCCEED, tryCount)
            // The old header is removed first, so the request carries exactly one token header.
            request =
                request.newBuilder().removeHeader(AUTHENTICATION_HEADER).addHeader(AUTHENTICATION_HEADER, newAuthToken).build()
            response = chain.proceed(request)
            ++tryCount
        }
        return response
    }

    /**
     * Only 401 counts here; other failures pass straight through.
     */
    private fun isUnauthorized(response: Response): Boolean {
        return !response.isSuccessful && response.code() == com.garbenor.javax.ws.rs.Response.Status.UNAUTHORIZED.statusCode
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
