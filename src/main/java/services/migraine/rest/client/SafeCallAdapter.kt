/*
 * Wraps a Retrofit Call so that results arrive only through enqueue, where successful responses
 * pass straight through and failures become exceptions. A Throwable captured in adapt marks the
 * API call site, and each mapped exception has its stack trace replaced by that marker's frames
 * through withCallSiteOf. For non-2xx responses, mapToException records the URL, method, status
 * and a shortened error body in Crashlytics. It then tries to parse the body as an ApiResult and
 * builds an ErrorSummary, which HttpErrorReporter turns into the exception handed to the callback.
 */
package services.migraine.rest.client

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.lang.reflect.Type
import java.net.UnknownHostException

import okhttp3.Request

import okio.Timeout

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

import logging.Logger

import services.common.ApiResult
import services.common.ConnectionException
import services.common.ErrorSummary
import services.common.HttpErrorReporter

import utils.JsonUtils2

class SafeCallAdapter<R : Any>(private val responseType: Type) : CallAdapter<R, Call<R>> {

    /**
     * Each adapt call, including the one made by clone, captures a fresh marker, so a cloned call
     * reports the stack where clone was invoked.
     */
    override fun adapt(call: Call<R>): Call<R> {
        // Marks the API call site. Failures are reported on a callback thread,
        // so their stack traces are replaced with this marker's frames.
        val callCreationMarker = Throwable()
        return object : Call<R> {
            override fun clone(): Call<R> =
                this@SafeCallAdapter.adapt(call.clone())

            // Synchronous execution is refused, which leaves enqueue as the single path where
            // errors are mapped.
            override fun execute(): Response<R> =
                throw UnsupportedOperationException("Use enqueue() or suspend")

            override fun enqueue(callback: Callback<R>) {
                call.enqueue(object : Callback<R> {
                    override fun onFailure(call: Call<R>, t: Throwable) {
                        // Only UnknownHostException is wrapped as a ConnectionException with the
                        // call-site trace; any other failure is passed on unchanged.
                        val mapped =
                            if (t is UnknownHostException) ConnectionException(t).withCallSiteOf(callCreationMarker)
                            else t
                        callback.onFailure(call, mapped)
                    }

                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        // isSuccessful means a 2xx code; a 404, for example, reaches the
                        // callback's onFailure with a mapped exception instead of onResponse.
                        if (response.isSuccessful) {
                            callback.onResponse(call, response)
                        } else {
                            callback.onFailure(call, mapToException(response).withCallSiteOf(callCreationMarker))
                        }
                    }
                })
            }

            override fun isExecuted(): Boolean = call.isExecuted

            override fun cancel() = call.cancel()

            override fun isCanceled(): Boolean = call.isCanceled

            override fun request(): Request = call.request()

            override fun timeout(): Timeout = call.timeout()
        }
    }

    private fun mapToException(response: Response<*>): RuntimeException {
        val okRequest = response.raw().request
        val url = okRequest.url.toString()
        val method = okRequest.method
        val statusCode = response.code()

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("$url failed with status code: $statusCode")
        crashlytics.setCustomKey(Companion.KEY_HTTP_STATUS, statusCode)
        crashlytics.setCustomKey(Companion.KEY_HTTP_METHOD, method)
        crashlytics.setCustomKey(Companion.KEY_HTTP_URL, url)

        // The error body can be consumed only once, so it is kept in rawBody for both the
        // Crashlytics key and the JSON parse.
        val rawBody = response.errorBody()?.string()
        // A null body is reported as an empty string, and a longer body is cut to its first 1024
        // characters.
        crashlytics.setCustomKey(Companion.KEY_HTTP_ERROR_BODY, (rawBody ?: "").take(Companion.MAX_REPORTED_ERROR_BODY_LENGTH))

        // Any exception from parsing, such as one from a body that is not JSON, is logged and
        // leaves apiResult null.
        val apiResult = try {
            JsonUtils2.mapper.readValue(rawBody, ApiResult::class.java)
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
        apiResult?.let { crashlytics.log(it.toString()) }

        // The parsed error wins. Otherwise the parsed result, serialized to JSON, becomes the
        // message and is also attached as ValidatedEntity on a 422. Otherwise the fallback message
        // reads like "500 POST " followed by the URL.
        val errorSummary = apiResult?.error ?: apiResult?.result?.let { result ->
            ErrorSummary().apply {
                message = JsonUtils2.convertToJson(result)
                if (statusCode == com.garbenor.javax.ws.rs.Response.Status.UNPROCESSABLE_ENTITY.statusCode) {
                    setData("ValidatedEntity", result)
                }
            }
        } ?: ErrorSummary().apply { message = "$statusCode $method $url" }

        // The status code together with the summary decides which exception is returned; enqueue
        // then replaces its stack trace.
        return HttpErrorReporter.getException(response.code(), errorSummary)
    }

    override fun responseType(): Type {
        return responseType
    }

    /**
     * Crashlytics key names and the cap on the reported error-body length, used only by
     * mapToException.
     */
    private companion object {
        @Deprecated("use LoggingInterceptor instead")
        const val KEY_HTTP_STATUS = "http_status"
        @Deprecated("use LoggingInterceptor instead")
        const val KEY_HTTP_METHOD = "http_method"
        @Deprecated("use LoggingInterceptor instead")
        const val KEY_HTTP_URL = "http_url"
        @Deprecated("use LoggingInterceptor instead")
        const val KEY_HTTP_ERROR_BODY = "http_error_body"
        @Deprecated("use LoggingInterceptor instead")
        const val MAX_REPORTED_ERROR_BODY_LENGTH = 1024
    }
}
