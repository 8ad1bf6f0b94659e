/*
 * Builds, sends and interprets one kind of HTTP request to the Sendbird API on top of OkHttp.
 * post, get, put and patch each start from makeRequestBuilder, which adds the common headers, an
 * optional session key and the custom headers, then pass the finished request to executeRequest.
 * executeRequest checks and clears the cancel flag, runs the call synchronously, records an
 * ApiResultStat and hands the response to parseResponseBody, which turns it into a JsonObject or a
 * SendbirdException. Every failure inside executeRequest records a failed stat, clears currentCall
 * and rethrows a Sendbird exception.
 */
package com.sendbird.android.auth.network.commands.api

import android.net.TrafficStats
import android.util.Log

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.sendbird.android.auth.AuthConnectionState
import com.sendbird.android.auth.SendbirdAuth
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.getBooleanOrNull
import com.sendbird.android.auth.internal.utils.getIntOrNull
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.toJsonObjectOrNull
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.log.AuthInternalLogLevel
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.commands.api.connection.RefreshSessionKeyRequest
import com.sendbird.android.auth.stat.ApiResultStat
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException

import logging.AuthLogger
import metrics.getLatency
import app.net.ApiRequest

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * One instance carries a fixed client, base URL, header set and session key, so every request it
 * builds shares them; apiRequest supplies the stat endpoint and the logging choices.
 */
open class SendbirdApiCommand(
    private val apiRequest: ApiRequest,
    private val context: SendbirdAuthContext,
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val customHeader: Map<String, String>,
    private val useSessionKey: Boolean,
    private val sessionKey: String?,
    private val statCollectorManager: StatCollectorManager,
) {
    /** Epoch time(ms) of last request, whether successful or unsuccessful */
    private var lastRequestTime: Long = 0

    /**
     * Read and reset at the start of executeRequest, and read again when an IOException is
     * handled, where it selects the cancel error over a network error.
     */
    private val canceled = AtomicBoolean(false)
    /**
     * Holds the call in flight; set just before execution and reset to null after a parsed
     * response or in the finally blocks of both catch branches.
     */
    private val currentCall = AtomicReference<Call?>()

    private fun logRequest(request: Request) {
        val method = request.method
        val url = request.url
        AuthLogger.dt(PredefinedTag.API, "API request [${method} ${url}]")
    }

    /**
     * Chooses how much of a response to log. For RefreshSessionKeyRequest, the outer check
     * requires DEBUG or a more detailed level, and only the INTERNAL variant includes the body.
     * Other requests log the body at DEBUG when apiRequest enables logging, and otherwise only at
     * DEV, with the OkHttp type added.
     */
    private fun logResponse(method: String, url: HttpUrl, code: Int, response: Response, body: String?) {
        val tlsVersion = response.handshake?.tlsVersion?.javaName

        when (apiRequest) {
            is RefreshSessionKeyRequest -> {
                if (AuthLogger.logLevel.order <= AuthInternalLogLevel.DEBUG.order) {
                    AuthLogger.logOnlyMostDetailedLevel(
                        PredefinedTag.API,
                        AuthInternalLogLevel.DEBUG to "API response $tlsVersion [$method $url] - $code { BODY SKIPPED }",
                        AuthInternalLogLevel.INTERNAL to "API response $tlsVersion [$method $url] - $code $body",
                    )
                }
            }

            else -> {
                if (apiRequest.isLogEnabled()) {
                    if (AuthLogger.isEnabled(AuthInternalLogLevel.DEBUG)) {
                        AuthLogger.dt(PredefinedTag.API, "API response $tlsVersion [$method $url] - $code $body")
                    }
                } else if (AuthLogger.isEnabled(AuthInternalLogLevel.DEV)) {
                    AuthLogger.devFormattedWithTag(
                        PredefinedTag.API,
                        "API response ${apiRequest.okHttpType()} $tlsVersion [$method $url] - $code $body",
                    )
                }
            }
        }
    }

    @Throws(SendbirdException::class)
    private fun parseResponseBody(response: Response): JsonObject {
        val request = response.request
        val method = request.method
        val url = request.url
        val responseCode = response.code

        if (500 == responseCode) {
            val errorBody = response.message
            AuthLogger.dt(PredefinedTag.API, "API response [$method $url] - $responseCode $errorBody")
            response.close()
            throw SendbirdException(errorBody, 500901)
        }

        val body = response.body
        if (body == null) {
            logResponse(method, url, responseCode, response, "Body null")
            return JsonObject()
        }

        val bodyStr: String
        try {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // again after this.
            bodyStr = body.string()
        } catch (e: IOException) {
            logResponse(method, url, responseCode, response, "Failed to read body: ${e.message}")
            throw SendbirdException(e, 800130)
        }

        val json: JsonObject? = try {
            JsonParser.parseString(bodyStr).let {
                logResponse(method, url, responseCode, response, it.toString())
                it.asJsonObject
            }
        } catch (e: JsonSyntaxException) {
            AuthLogger.d("Failed to parse json. original body: $bodyStr")
            logResponse(method, url, responseCode, response, "Invalid json")
            throw SendbirdException(e, 800130)
        } catch (e: Exception) {
            logResponse(method, url, responseCode, response, "Unknown exception")
            throw SendbirdException(e, 800130)
        }

        val resJson = json ?: throw SendbirdException("Invalid response", 800130)

        // A non-2xx status alone does not fail the call; only a body whose error field is true
        // does. A 400 with {"error":true,"message":"m","code":7} throws with message m and code 7,
        // while a 404 whose body lacks the flag is returned like a success.
        if (!response.isSuccessful && resJson.toJsonObjectOrNull()?.getBooleanOrNull("error") == true) {
            throw buildServerException(resJson)
        }

        return resJson
    }

    private fun buildServerException(json: JsonElement): SendbirdException {
        // Missing fields fall back to an empty message and code 0 instead of failing.
        val message = json.toJsonObjectOrNull()?.getStringOrNull("message").orEmpty()
        val code = json.toJsonObjectOrNull()?.getIntOrNull("code") ?: 0
        return SendbirdException(message, code)
    }

    @Throws(SendbirdException::class)
    fun post(path: String, body: RequestBody?): JsonObject {
        return executeRequest(makeRequestBuilder(path).d(body).build())
    }

    @Throws(SendbirdException::class)
    fun get(path: String): JsonObject {
        return executeRequest(makeRequestBuilder(path).e().build())
    }

    /**
     * Open so a subclass can change the header set. The SendBird header is
     * "Android,<osVersion>,<sdkVersion>,<appId>", with ",<encoded sessionId>" appended only when
     * the encoded session id is not blank. Any exception while building, such as an invalid URL
     * from baseUrl + path, is wrapped with code 800110.
     */
    open fun makeRequestBuilder(path: String): Request.Builder {
        // Logs only whether a session key exists, never its value.
        AuthLogger.d("++ hasSessionKey : ${sessionKey != null}")
        val sendbirdValue: StringBuilder = StringBuilder().apply {
            append("Android,${context.osVersion},${context.sendbirdSdkVersion},${context.appId}")
            context.sessionId?.urlEncodeUtf8()?.takeIf { it.isNotBlank() }?.let {
                append(",${context.sessionId.urlEncodeUtf8()}")
            }
        }

        return try {
            Request.Builder()
                .f("Accept", "application/json")
                .f("User-Agent", "Jand/${context.sendbirdSdkVersion}")
                .f("SB-User-Agent", context.sbUserAgent)
                .f("SB-SDK-User-Agent", context.userAgent.toHeaderValue())
                .f(
                    "SendBird",
                    sendbirdValue.toString(),
                )
                .f(
                    "Connection",
                    "keep-alive",
                )
                .f(
                    "Request-Sent-Timestamp",
                    System.currentTimeMillis().toString(),
                ).url(baseUrl + path)
                .apply {
                    // Session-Key is added only when useSessionKey is true and a key exists.
                    if (useSessionKey) {
                        sessionKey?.let { f("Session-Key", it) }
                    }
                    // Applied after the built-in headers, in the map's iteration order.
                    for ((key, value) in customHeader) {
                        f(key, value)
                    }
                }
        } catch (e: Exception) {
            AuthLogger.d("makeRequestBuilder exception: ${e.message}")
            throw SendbirdException(e, 800110)
        }
    }

    @Throws(SendbirdException::class)
    fun put(path: String, body: RequestBody): JsonObject {
        return executeRequest(makeRequestBuilder(path).i(body).build())
    }

    @Throws(SendbirdException::class)
    fun patch(path: String, body: RequestBody): JsonObject {
        return executeRequest(makeRequestBuilder(path).j(body).build())
    }

    @Throws(SendbirdException::class)
    protected fun executeRequest(request: Request): JsonObject {
        val requestStartTime = System.currentTimeMillis()
        try {
            // getAndSet consumes a pending cancel, so it rejects exactly one request and the next
            // one runs normally. The exception thrown here is caught by the catch blocks below,
            // which still record a failed stat.
            if (canceled.getAndSet(false)) {
                AuthLogger.devFormattedWithTag(PredefinedTag.API, "The request already canceled")
                throw SendbirdException("Canceled", 800240)
            }
            this.logRequest(request)
            val call = client.newCall(request)
            currentCall.set(call)
            // Stamped just before execution and after the cancel check, so rejected requests do
            // not update it.
            lastRequestTime = System.currentTimeMillis()

            // Tag this thread's network traffic for TrafficStats
            TrafficStats.setThreadStatsTag(24)
            // Blocks the calling thread until a response arrives or an IOException is thrown.
            val response = FirebasePerfOkHttpClient.execute(call)
            val latency = response.getLatency()
            // Recorded as succeeded as soon as any response arrives, before its status or body is
            // examined; if parseResponseBody then throws, a catch block adds a second, failed stat
            // for the same request.
            appendApiResultStat(
                endpoint = apiRequest.url,
                method = request.method.uppercase(),
                isSucceeded = true,
                latency = latency,
            )

            // currentCall is cleared here only after parsing succeeds; a parse failure leaves that
            // to the finally blocks.
            return parseResponseBody(response)
                .also { currentCall.set(null) }
        } catch (e: IOException) {
            try {
                AuthLogger.devt(PredefinedTag.API, e)
                val latency = System.currentTimeMillis() - requestStartTime
                val errorMessage = buildString {
                    append("Request(${request.method} ${request.url}) failed.")

                    if (canceled.get()) {
                        append("Request canceled.")
                    } else {
                        if (context.user == null) {
                            append("User disconnected (logged out).")
                        }
                        if (!context.isNetworkConnected()) {
                            append("Network offline.")
                        }
                        val connectionState = SendbirdAuth.getConnectionState(context.appId)
                        if (connectionState != AuthConnectionState.OPEN) {
                            append("Connection closed. Current state: $connectionState.")
                        }
                    }
                    append("IOException: ${e.message}.")
                }
                // If canceled is true at this point, the error gets code 800240, the same code as
                // the check at the start; otherwise it becomes a SendbirdNetworkException.
                val sendbirdException = when {
                    canceled.get() -> SendbirdException(errorMessage, e, 800240)
                    else -> SendbirdNetworkException(errorMessage, e)
                }

                appendApiResultStat(
                    endpoint = apiRequest.url,
                    method = request.method.uppercase(),
                    isSucceeded = false,
                    latency = latency,
                    errorCode = sendbirdException.code,
                    errorDescription = sendbirdException.message,
                )
                AuthLogger.devt(PredefinedTag.API, sendbirdException)
                throw sendbirdException
            } finally {
                // Runs while the exception propagates, so a failed call never stays in
                // currentCall.
                currentCall.set(null)
            }
        } catch (e: Throwable) {
            try {
                AuthLogger.devt(PredefinedTag.API, e)
                val latency = System.currentTimeMillis() - requestStartTime
                val errorMessage = """
                Request(${request.method} ${request.url}) failed.
                ${Log.getStackTraceString(e)}
            """.trimIndent()
                val sendbirdException = if (e is SendbirdException) e else SendbirdException(errorMessage, 800220)

                appendApiResultStat(
                    endpoint = apiRequest.url,
                    method = request.method.uppercase(),
                    isSucceeded = false,
                    latency = latency,
                    errorCode = sendbirdException.code,
                    errorDescription = sendbirdException.message,
                )
                AuthLogger.devt(PredefinedTag.API, sendbirdException)
                throw sendbirdException
            } finally {
                // Clears the call even while rethrowing, the same as in the IOException branch.
                currentCall.set(null)
            }
        }
    }

    /**
     * endpoint is apiRequest.url rather than the full request URL, so stats are grouped by the
     * request's own URL; errorCode and errorDescription stay null for successes.
     */
    private fun appendApiResultStat(
        endpoint: String,
        method: String,
        isSucceeded: Boolean,
        latency: Long,
        errorCode: Int? = null,
        errorDescription: String? = null,
    ) {
        statCollectorManager.append(
            ApiResultStat(
                endpoint,
                method,
                isSucceeded,
                latency,
                errorCode,
                errorDescription,
            ),
        )
    }
}
