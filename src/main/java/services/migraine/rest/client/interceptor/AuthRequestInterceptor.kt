/*
 * Attaches the stored auth token to each outgoing request. When no token exists, the token
 * provider decides whether the request goes out without one or fails before reaching the network.
 */
package services.migraine.rest.client.interceptor

import com.garbenor.javax.ws.rs.NotAuthorizedException
import okhttp3.Interceptor
import okhttp3.Response
import services.migraine.rest.client.AuthTokenProvider

class AuthRequestInterceptor(private val tokenProvider: AuthTokenProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so a token later set on the provider applies to the next request.
        val authToken = tokenProvider.getAuthToken()
        val initialRequest = chain.request()

        val requestBuilder = initialRequest.newBuilder()
        if (authToken != null) {
            requestBuilder.addHeader(AUTHENTICATION_HEADER, authToken)
        } else if (!tokenProvider.allowRequestsWithoutToken()) {
            // Aborts the request before chain.proceed, so nothing is sent.
            throw NotAuthorizedException(AUTH_TOKEN_ERROR)
        }

        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val AUTHENTICATION_HEADER = "X-AUTH-TOKEN"
        const val AUTH_TOKEN_ERROR = "No authentication token exists"
    }
}
