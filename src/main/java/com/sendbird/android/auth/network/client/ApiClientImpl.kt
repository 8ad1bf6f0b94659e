/*
 * Sends each API request through one of three OkHttp clients picked by the request's okHttpType,
 * wrapping it in a SendbirdApiCommand that carries the base URL, custom headers, session key and
 * stat collector. The HTTP verb follows the request's subtype: GetRequest uses get, BodyRequest
 * uses patch, JsonBodyRequest uses put and QueryBodyRequest uses post. The clients are built
 * lazily, and the long and back-sync clients are derived from the default one. The base URL starts
 * from a stored host when one is saved. Tracked JSON requests are kept in a concurrent map while
 * their call is in flight.
 */
package com.sendbird.android.auth.network.client

import app.authlog.AuthLogger2
import com.google.gson.l_2
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.commands.api.SendbirdApiCommand
import com.sendbird.android.auth.pref.AppLifecyclePrefs
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import httpconfig.Protocols
import app.net.ApiRequest
import app.net.BodyRequest
import net.GetRequest
import app.net.JsonBodyRequest
import net.QueryBodyRequest
import app.net.TrackedRequest
import net.getQueryUrl
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class ApiClientImpl(
    private val context: SendbirdAuthContext,
    override var baseUrl: String,
    private val statCollectorManager: StatCollectorManager,
    private val dns: Dns
) : HttpClient {
    /**
     * Default client, built on first use with the injected DNS and a proxy selector that defers to
     * the system default selector.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder().a(Protocols.DEFAULT)
            .dns(dns)
            .proxySelector(object : ProxySelector() {
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
                    // Failures are passed to the system default selector when one exists;
                    // otherwise they are ignored.
                    getDefault()?.connectFailed(uri, sa, ioe)
                }

                // Falls back to a direct connection when there is no default selector, when it
                // returns null, or when it throws, so proxy lookup never makes selection fail.
                override fun select(uri: URI?): MutableList<Proxy> = try {
                    getDefault()?.select(uri) ?: mutableListOf(Proxy.NO_PROXY)
                } catch (e: Exception) {
                    mutableListOf(Proxy.NO_PROXY)
                }
            })
            .c()
    }
    /**
     * Derived from the default client with two 60_000 ms settings; it is built only when first
     * used, which also builds the default client.
     */
    private val okHttpClientLong by lazy {
        okHttpClient.y().Y(60_000, TimeUnit.MILLISECONDS).U(60_000, TimeUnit.MILLISECONDS).c()
    }
    private val okHttpClientBackSync by lazy { okHttpClient.y().c() }

    /**
     * Keyed by OkHttpType.value, the same key send looks up. Reading this map forces all three
     * lazy clients to be built.
     */
    private val okHttpClients: Map<String, OkHttpClient> by lazy {
        mapOf(
            OkHttpType.DEFAULT.value to okHttpClient,
            OkHttpType.LONG.value to okHttpClientLong,
            OkHttpType.BACK_SYNC.value to okHttpClientBackSync
        )
    }
    /**
     * Holds the command of a TrackedRequest under its requestId only while its put call runs.
     */
    private val onGoingRequestsMap: ConcurrentHashMap<String, SendbirdApiCommand> by lazy { ConcurrentHashMap() }


    init {
        // A saved host overrides the constructor value; a null result keeps it. Because baseUrl is
        // a var, a later change affects only commands created after it.
        baseUrl = AppLifecyclePrefs.getString("KEY_CURRENT_API_HOST") ?: baseUrl
    }


    /**
     * Logs currentUser and customHeader along with the URL and flags.
     */
    private fun ApiRequest.toLogString() = "${this::class.java.simpleName}={" +
            "url=${this.url}, " +
            "isCurrentUserRequired=${this.isCurrentUserRequired}, " +
            "currentUser=${this.currentUser}, " +
            "customHeader=${this.customHeader}, " +
            "okHttpType=${this.okHttpType}, " +
            "isSessionKeyRequired=${this.isSessionKeyRequired}"


    /**
     * Applies the same call to all three clients, so the first call also creates any client not
     * yet built.
     */
    override fun cancelAllRequests() {
        AuthLogger2.dev("Cancel all API calls.")
        okHttpClients.values.forEach {
            it.o().b()
        }
    }

    /**
     * Runs on a new thread so the caller does not wait. The catch covers only creating and
     * starting the thread, not errors raised inside it.
     */
    override fun evictAllConnections() {
        AuthLogger2.dev("Evict all connections.")
        try {
            Thread {
                okHttpClients.values.forEach {
                    it.l().a()
                }
            }.start()
        } catch (e: Throwable) {}
    }


    override fun send(request: ApiRequest, sessionKey: String?): l_2 {
        AuthLogger2.log(PredefinedTag.API, "send(request: ${request.toLogString()})")
        AuthLogger2.log(PredefinedTag.API, "hasSessionKey: ${sessionKey != null}")

        // This check runs before any client is chosen or command built, so a request needing a
        // user fails without touching the network.
        if (request.isCurrentUserRequired && request.currentUser == null) {
            val e = SendbirdConnectionRequiredException("currentUser is not set when trying to send a request. (${request.url})")
            AuthLogger2.w(e.message)
            throw e
        }

        // An okHttpType whose value has no entry falls back to the default client.
        val cli = okHttpClients[request.okHttpType.value] ?: okHttpClient
        val connector = SendbirdApiCommand(
            request,
            context,
            cli,
            baseUrl,
            request.customHeader,
            request.isSessionKeyRequired,
            sessionKey,
            statCollectorManager
        )
        return when (request) {
            is GetRequest -> connector.get(request.getQueryUrl())
            is BodyRequest -> connector.patch(request.url, request.requestBody)
            is JsonBodyRequest -> {
                // A tracked request is registered by requestId before the call and removed once
                // put returns or throws.
                if (request is TrackedRequest) {
                    onGoingRequestsMap[request.requestId] = connector
                }
                // The finally block drops the tracked entry even when put throws, so failed calls
                // do not stay in the map.
                try {
                    connector.put(request.url, request.bodyJson)
                } finally {
                    if (request is TrackedRequest) {
                        onGoingRequestsMap.remove(request.requestId)
                    }
                }
            }
            is QueryBodyRequest -> connector.post(request.getQueryUrl(), request.requestBody)
        }
    }
}
