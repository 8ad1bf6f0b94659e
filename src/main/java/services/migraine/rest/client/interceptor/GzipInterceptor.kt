package services.migraine.rest.client.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.GzipSource
import okio.buffer

/**
 * Inflates gzip replies. The sync calls ask for gzip themselves (Accept-Encoding set by hand), and
 * OkHttp then leaves the body compressed.
 */
class GzipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body
        if (body == null || !"gzip".equals(response.header(CONTENT_ENCODING_HEADER), ignoreCase = true)) {
            return response
        }
        val inflated = GzipSource(body.source()).buffer().asResponseBody(body.contentType(), -1L)
        return response.newBuilder()
            .removeHeader(CONTENT_ENCODING_HEADER)
            .removeHeader("Content-Length")
            .body(inflated)
            .build()
    }

    companion object {
        private const val CONTENT_ENCODING_HEADER = "Content-Encoding"
    }
}
