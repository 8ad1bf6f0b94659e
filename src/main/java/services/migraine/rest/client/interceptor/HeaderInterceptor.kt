/*
 * Sets the Accept header so each request asks for JSON responses.
 */
package services.migraine.rest.client.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // header() replaces any Accept value already on the request rather than adding a second
        // one.
        requestBuilder.header(ACCEPT_HEADER, "application/json")
        return chain.proceed(requestBuilder.build())
    }

    companion object {
        private const val ACCEPT_HEADER = "Accept"
    }
}
