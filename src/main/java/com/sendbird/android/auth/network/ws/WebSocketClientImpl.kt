/*
 * Keeps one live OkHttp WebSocket at a time. Each socket it creates is tagged in concurrent maps
 * with a random UUID and its own copy of the fallback DNS resolver, so callbacks from a replaced
 * socket can be told apart from the current one. connect() builds the URL and auth headers and
 * registers the socket under a lock that the listener callbacks briefly wait on. disconnect() and
 * the close paths stop the pinger and clear the current socket. Open, error, close and message
 * events are queued on a single-thread executor and passed to the broadcaster; incoming frames,
 * gunzipped when binary, are buffered and split into newline-terminated messages.
 */
package com.sendbird.android.auth.network.ws

import app.authlog.AuthLogger2
import app.listeners.LinkedReferenceStore
import app.listeners.ReferenceStore
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.appendIfNotNull
import com.sendbird.android.auth.internal.utils.gunzip
import com.sendbird.android.auth.log.AuthInternalLogLevel
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.DnsLookUpResult
import com.sendbird.android.auth.network.FallbackDns
import com.sendbird.android.auth.network.client.Pinger
import com.sendbird.android.auth.network.commands.ws.SendSBCommand
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import com.sendbird.android.exception.SendbirdPongTimedOutException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class WebSocketClientImpl(
    private val context: SendbirdAuthContext,
    private val broadcaster: LinkedReferenceStore<WebSocketClientEventListener>,
    private val dnsResolver: FallbackDns,
) : WebSocketClient, ReferenceStore<WebSocketClientEventListener> {
    /**
     * Current socket, set only by connect() and cleared by closeCurrentSocket2(). Callbacks
     * compare their own socket's ID with this socket's ID to decide whether they may change state.
     */
    private var socket: WebSocket? = null

    /**
     * Holds the text after the last line break until a later frame completes the message. It is
     * only touched inside executor tasks, so partial frames join in arrival order.
     */
    private val messageBuffer = StringBuffer()
    /**
     * A single worker thread, so listeners see events in the order the callbacks queued them.
     */
    private val executor = ExecutorFactory.newSingleExecutor("wsci-d")

    /**
     * Reset to false by connect() and set by disconnect(). Its negation becomes the unexpectedly
     * flag of close and error events.
     */
    private val disconnectCalled = AtomicBoolean(false)

    /**
     * Built on first use and shared. connect() derives a per-connection client from it with
     * newBuilder() to plug in its own DNS resolver copy.
     */
    private val baseOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .f(context.requestStats.connectionTimeout, TimeUnit.SECONDS)
            .U(0, TimeUnit.MILLISECONDS)
            .proxySelector(SystemProxySelector())
            .build()
    }

    /**
     * Starts IDLE. connect() moves it to CONNECTING, onOpen of the current socket moves it to
     * CONNECTED, and closeCurrentSocket2() or a failed request moves it to CLOSED.
     */
    private val connectionState = AtomicReference(WebSocketClient.State.IDLE)

    /**
     * Created on first use with the configured ping interval and pong timeout; it sends its pings
     * through send().
     */
    private val pinger: Pinger by lazy {
        Pinger(
            context,
            context.networkConnection.pingInterval,
            context.networkConnection.pongTimeout,
            this::send,
            onPongTimedOut@{ bySendbirdPongTimedOutException: SendbirdException ->
                val webSocket: WebSocket? = getCurrentSocket()
                // A timeout while no socket is current, or while the current socket has no ID, is
                // only logged and not reported.
                val webSocketId: String? = webSocket?.let { webSocketIds[it] }

                val webSocketId1 = webSocketId
                if (webSocketId1 == null) {
                    AuthLogger2.dev("onPongTimedOut(webSocket: ${getCurrentSocket()}). Cannot find the webSocket ID.")
                    return@onPongTimedOut
                }

                dispatchOnError(
                    webSocketId = webSocketId1,
                    unexpectedly = !disconnectCalled.get(),
                    dnsLookUpResult = null,
                    e = SendbirdPongTimedOutException("Server is unreachable because pong timed out by $bySendbirdPongTimedOutException", bySendbirdPongTimedOutException),
                )
            },
        )
    }

    /**
     * Held by connect() while it closes the old socket, creates the new one and records its ID,
     * its DNS copy and the current reference.
     */
    private val lock = Any()
    private val socketListener = object : com.sendbird.android.auth.network.ws.WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Any incoming frame, text or binary, counts as activity for the pinger.
            pinger.onActive()

            // Frames from a socket that has no registered ID are dropped.
            val webSocketId = getWebSocketId(webSocket)
            val webSocketId1 = webSocketId
            if (webSocketId1 == null) {
                AuthLogger2.dev("onMessage(webSocket: $webSocket, text). WebSocketId is null.")
                return
            }
            dispatchOnMessage(webSocketId1, Either.Left(text))
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            pinger.onActive()

            val webSocketId = getWebSocketId(webSocket)
            val webSocketId1 = webSocketId
            if (webSocketId1 == null) {
                AuthLogger2.dev("onMessage(webSocket: $webSocket, bytes). WebSocketId is null.")
                return
            }
            // Binary frames stay compressed here; dispatchOnMessage gunzips them on the executor.
            dispatchOnMessage(webSocketId1, Either.Right(bytes))
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Waits until a running connect() has registered the new socket.
            synchronized(lock) {}
            AuthLogger2.logOnlyMostDetailedLevel(
                PredefinedTag.CONNECTION,
                AuthInternalLogLevel.DEBUG to "Socket closed",
                AuthInternalLogLevel.DEV to "WebSocketClient[${System.identityHashCode(this)}] onClosed(code: $code, reason: $reason) - disconnectCalled=${disconnectCalled.get()}",
            )

            val webSocketId = getWebSocketId(webSocket)
            val webSocketId1 = webSocketId
            if (webSocketId1 == null) {
                AuthLogger2.dev("onClosed(webSocket: $webSocket) Cannot find the webSocketId")
                return
            }

            // Only a close of the current socket clears the socket and the state. A close from a
            // socket replaced by a newer connect() still reaches listeners under its own ID but
            // leaves the new socket alone.
            val currentWebSocket = getCurrentSocket()
            val currentWebSocketId = currentWebSocket?.let { webSocketId0 -> getWebSocketId(webSocketId0) }
            AuthLogger2.dev("onClosed(webSocket: $webSocket, currentWebSocketId: $currentWebSocketId, triggeredWebSocketId : $webSocketId1)")

            if (currentWebSocketId == webSocketId1) {
                closeCurrentSocket2()
            }

            dispatchOnClosed(
                webSocketId = webSocketId1,
                unexpectedly = !disconnectCalled.get(),
                e = SendbirdException("WS connection closed by server. $code", 800200),
                code = code,
            )
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Waits until a running connect() has registered the new socket.
            synchronized(lock) {}
            AuthLogger2.logOnlyMostDetailedLevel(
                PredefinedTag.CONNECTION,
                AuthInternalLogLevel.DEBUG to "Socket closed",
                AuthInternalLogLevel.DEV to "WebSocketClient[${System.identityHashCode(this)}] onFailed - disconnectCalled=${disconnectCalled.get()}, $t, $response",
            )
            val webSocketId = getWebSocketId(webSocket)
            val webSocketId1 = webSocketId
            if (webSocketId1 == null) {
                AuthLogger2.dev("onFailure(webSocket: $webSocket) Cannot find the webSocketId")
                return
            }

            // Same rule as in onClosed: a failure of a replaced socket is reported with its ID but
            // does not tear down the current socket.
            val currentWebSocket = getCurrentSocket()
            val currentWebSocketId = currentWebSocket?.let { webSocketId0 -> getWebSocketId(webSocketId0) }
            AuthLogger2.dev("onFailure(webSocket: $webSocket, currentWebSocketId: $currentWebSocketId, triggeredWebSocketId : $webSocketId1, dnsLookUpResult: ${getDnsLookUpResult(webSocket)?.lastResult}")
            if (currentWebSocketId == webSocketId1) {
                closeCurrentSocket2()
            }

            val unexpectedly = !disconnectCalled.get()
            // The failing socket's own resolver copy supplies the last DNS result, so listeners
            // see the lookup used for that attempt.
            val lastResult = getDnsLookUpResult(webSocket)?.lastResult
            dispatchOnError(
                webSocketId = webSocketId1,
                unexpectedly = unexpectedly,
                dnsLookUpResult = lastResult,
                e = SendbirdNetworkException("Socket onFailure(dnsLookUpResult: $lastResult) called by $t", t),
            )
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Waits until a running connect() has registered the new socket.
            synchronized(lock) {}
            AuthLogger2.dev("onOpen instance : ${this@WebSocketClientImpl}, ${getDnsLookUpResult(webSocket)?.lastResult}")

            val webSocketId = getWebSocketId(webSocket)
            val webSocketId1 = webSocketId
            if (webSocketId1 == null) {
                AuthLogger2.dev("onOpen() Cannot find the webSocketId")
                return
            }

            // A socket that opens after a newer connect() has replaced it is closed at once, and
            // no open event is sent.
            if (webSocketId1 == getCurrentSocket()?.let { getWebSocketId(it) }) {
                connectionState.set(WebSocketClient.State.CONNECTED)
                // handshake is null on a connection without TLS, so nothing is logged in that
                // case.
                val tlsVersion = response.handshake?.tlsVersion?.javaName

                if (tlsVersion != null) {
                    AuthLogger2.dt(PredefinedTag.CONNECTION, "Socket opened: TLS version = $tlsVersion")
                }
                val dnsLookUpResult = getDnsLookUpResult(webSocket)
                dispatchOnOpen(
                    webSocketId = webSocketId1,
                    dnsLookUpResult = dnsLookUpResult?.lastResult,
                )
            } else {
                closeSocket2(webSocket)
            }
        }
    }

    /**
     * connect() adds every socket it creates here, so late callbacks of replaced sockets still
     * resolve to their own ID.
     */
    private val webSocketIds = ConcurrentHashMap<WebSocket, String>()
    fun getWebSocketId(webSocket: WebSocket): String? = webSocketIds[webSocket]
    fun getCurrentSocket(): WebSocket? = socket

    /**
     * Each socket maps to the resolver copy made for its connect() call.
     */
    private val dnsLookUpResults = ConcurrentHashMap<WebSocket, FallbackDns>()

    fun getDnsLookUpResult(webSocket: WebSocket): FallbackDns? {
        return dnsLookUpResults[webSocket]
    }

    /**
     * Passing null removes the socket's entry instead of storing null.
     */
    fun putDnsLookUpResult(webSocket: WebSocket, dnsLookUpResult: FallbackDns?) {
        if (dnsLookUpResult == null) {
            dnsLookUpResults.remove(webSocket)
            return
        }
        dnsLookUpResults[webSocket] = dnsLookUpResult
    }

    /**
     * Passing null removes the mapping, and a socket without an ID has all its callbacks ignored.
     */
    fun putWebSocketId(webSocket: WebSocket, webSocketId: String?) {
        if (webSocketId == null) {
            webSocketIds.remove(webSocket)
            return
        }
        webSocketIds[webSocket] = webSocketId
    }

    override fun removeListener(listener: WebSocketClientEventListener) {
        broadcaster.release(listener)
    }

    override fun addKeyedListener(key: String, listener: WebSocketClientEventListener, replaceExisting: Boolean) {
        broadcaster.put(key, listener, replaceExisting)
    }

    override fun addListener(listener: WebSocketClientEventListener): WebSocketClientEventListener? = broadcaster.retain(listener)

    @Synchronized
    @Throws(SendbirdException::class)
    override fun connect(tokenOrKey: Either<Pair<String, String?>, String>, wsHostUrl: String): String? {
        AuthLogger2.logOnlyMostDetailedLevel(
            PredefinedTag.CONNECTION,
            AuthInternalLogLevel.DEBUG to "connect(userId: ${tokenOrKey.left?.first}, wsHostUrl: $wsHostUrl, ${context.secure})",
            AuthInternalLogLevel.INTERNAL to "connect(userId: $tokenOrKey, wsHostUrl: $wsHostUrl, ${context.secure})",
        )
        // Checked before any state change, so a missing app ID leaves the state untouched.
        if (context.appId.isEmpty()) {
            throw SendbirdException(
                "Application ID is not set. Initialize SendbirdChat class.",
                800100,
            )
        }

        if (connectionState.get() == WebSocketClient.State.CONNECTING || connectionState.get() == WebSocketClient.State.CONNECTED) {
            AuthLogger2.dt(PredefinedTag.CONNECTION, "connect() abort connection request. current connectionState: ${connectionState.get()}")
            return socket?.let { getWebSocketId(it) } ?: return null
        }

        // A fresh resolver copy per connection keeps one socket's lastResult from being
        // overwritten by another attempt.
        val dnsLookUpResult = dnsResolver.copy()
        val client = baseOkHttpClient.newBuilder()
            .dns(dnsLookUpResult)
            .f(context.requestStats.connectionTimeout, TimeUnit.SECONDS)
            .build()

        // disconnectCalled is cleared so that closes of the new socket count as unexpected until
        // disconnect() is called again.
        connectionState.set(WebSocketClient.State.CONNECTING)
        disconnectCalled.set(false)

        // Generated up front so the same value is registered with the socket and returned.
        val webSocketId = UUID.randomUUID().toString()
        try {
            synchronized(lock) {
                // close current socket if already opened
                closeCurrentSocket2()

                val webSocket = client.newWebSocket(createRequest(tokenOrKey, wsHostUrl), socketListener)
                AuthLogger2.dev("WebSocket instance has been created[$webSocket]. ID = $webSocketId")
                putWebSocketId(webSocket, webSocketId)
                putDnsLookUpResult(webSocket, dnsLookUpResult)
                // Assigned last, still inside the lock, so a callback that waited on the lock sees
                // both the ID mapping and the new current socket.
                this.socket = webSocket
            }
        } catch (e: SendbirdException) {
            AuthLogger2.d("makeRequest exception: ${e.message}")
            // createRequest turns any failure into code 800110, which lands here; the state is
            // marked CLOSED before the exception is rethrown.
            connectionState.set(WebSocketClient.State.CLOSED)
            throw e
        }

        return webSocketId
    }

    // Log and build websocket connection url and request
    @Throws(SendbirdException::class)
    private fun createRequest(tokenOrKey: Either<Pair<String, String?>, String>, wsHostUrl: String): Request {
        AuthLogger2.internalLog(PredefinedTag.CONNECTION, "++ wsHost : $wsHostUrl")
        try {
            // Create URL parameters
            val params = ConnectRequestUrlParams(context, tokenOrKey.left?.first)
            val connectUrl = createUrl2(wsHostUrl, params).toString()
            logConnectUrl(params, connectUrl)

            // Create connection request
            val builder = Request.Builder()
                .f(HEADER_USER_AGENT, "Jand/${context.sbSdkVersion}")
                .f("Request-Sent-Timestamp", System.currentTimeMillis().toString())
            return addAuthHeader(builder, tokenOrKey).n(connectUrl).build()
        } catch (e: Exception) {
            // Any exception while building the URL, headers or request, including URL encoding, is
            // rethrown as a SendbirdException with code 800110.
            throw SendbirdException(e, 800110)
        }
    }

    // Build connection request url
    private fun createUrl2(wsHostUrl: String, params: ConnectRequestUrlParams): StringBuilder {
        // Query parameters are appended directly after wsHostUrl, starting with "/?". Only user_id
        // is URL-encoded; the other values go in as their string form. uikit_config appears only
        // when useUIKitConfig is true.
        val builder = StringBuilder(wsHostUrl)

        builder.append("/?p=Android")
        builder.append("&pv=" + context.osVersion)
        builder.append("&sv=" + context.sbSdkVersion)
        builder.append("&ai=" + context.appId)
        builder.appendIfNotNull(params.appVersion) { param -> "&av=$param" }
        builder.append("&SB-User-Agent=" + params.extensionUserAgent)
        builder.append("&include_extra_data=" + params.additionalData)
        builder.appendIfNotNull(params.sbSdkUserAgent) { param -> "&SB-SDK-User-Agent=$param" }
        builder.appendIfNotNull(params.userId) { userId -> "&user_id=${URLEncoder.encode(userId, "UTF-8")}" }
        builder.append("&active=" + params.active)
        builder.appendIfNotNull(params.expiringSession) { expiringSession -> "&expiring_session=$expiringSession" }
        builder.append("&include_poll_details=1")
        builder.appendIfNotNull(params.useLocalCache) { useLocalCache -> "&use_local_cache=$useLocalCache" }
        builder.append("&pmce=" + context.compressionType.code)

        if (params.useUIKitConfig) {
            builder.append("&uikit_config=1")
        }
        builder.append("&config_ts=" + params.configTs)

        return builder
    }

    // Add auth header for the token or the key
    private fun addAuthHeader(builder: Request.Builder, tokenOrKey: Either<Pair<String, String?>, String>): Request.Builder = when (tokenOrKey) {
        is Either.Left -> {
            // Left: the pair's second element is the access token; when it is null the builder is
            // returned unchanged, with no token header. Right: the whole string is passed under
            // the registered-key header name.
            tokenOrKey.value.second?.let { accessToken ->
                builder.f(HEADER_SENDBIRD_ACCESS_TOKEN, accessToken)
            } ?: builder
        }
        is Either.Right -> {
            builder.f(HEADER_SENDBIRD_REGISTERED, tokenOrKey.value)
        }
    }

    private fun logConnectUrl(params: ConnectRequestUrlParams, connectUrl: String) {
        AuthLogger2.logOnlyMostDetailedLevel(
            PredefinedTag.CONNECTION,
            AuthInternalLogLevel.DEBUG to "Socket connect url: $params",
            AuthInternalLogLevel.INTERNAL to "Socket connect url: $connectUrl",
        )
    }

    /**
     * Serializes the command with toWireString() and writes it to the current socket. With no
     * socket it throws SendbirdConnectionClosedException, and an exception from the socket is
     * rethrown with code 800210. OkHttp's false result, given when the socket is closing or its
     * queue is full, is only logged.
     */
    override fun send(command: SendSBCommand) {
        val message = command.toWireString()

        AuthLogger2.dt(PredefinedTag.CONNECTION, "Socket send: $message")

        socket?.let {
            try {
                val result = it.send(message)
                AuthLogger2.d("Socket send(command: ${command.javaClass.simpleName}) result: $result")
            } catch (t: Exception) {
                throw SendbirdException(t, 800210)
            }
        } ?: run {
            throw SendbirdConnectionClosedException("Websocket null when trying to send a command $command.")
        }
    }

    @Synchronized
    override fun disconnect() {
        AuthLogger2.dt(PredefinedTag.CONNECTION, "Socket disconnect()")

        // A CLOSED state returns early. In IDLE, with no socket, closeCurrentSocket2() returns
        // without changes, so the state stays IDLE.
        if (connectionState.get() == WebSocketClient.State.CLOSED) {
            AuthLogger2.dt(PredefinedTag.CONNECTION, "++ socket is already disconnected()")
            return
        }

        // Set before closing so that the resulting close or failure callbacks report unexpectedly
        // as false.
        this.disconnectCalled.set(true)
        closeCurrentSocket2()
    }

    override fun ping() {
        // The first call also creates the pinger.
        pinger.start()
    }

    private fun closeCurrentSocket2() {
        AuthLogger2.dt(PredefinedTag.CONNECTION, ">> WebSocketClientImpl::closeCurrentSocket(). socket: $socket")

        // With no current socket, nothing is stopped and the state is left unchanged.
        val currentSocket = socket ?: return

        // The pinger is stopped before the socket is closed.
        pinger.stop()

        closeSocket2(currentSocket)

        // Cleared after closing, so getCurrentSocket() returns null and later callbacks from this
        // socket no longer match the current ID.
        this.socket = null
        this.connectionState.set(WebSocketClient.State.CLOSED)
    }

    private fun closeSocket2(webSocket: WebSocket) {
        AuthLogger2.dev("closeSocket(webSocket: $webSocket, webSocketId: ${getWebSocketId(webSocket)}")
        try {
            // 1000 is the normal-closure code.
            webSocket.close(1000, "")
        } catch (t: Exception) {
            t.printStackTrace()
        } finally {
            // It needs to work regardless of whether an exception occurred.
            webSocket.cancel()
        }
        AuthLogger2.dev("closeSocket(webSocket: $webSocket) finished.")
    }

    private fun dispatchOnOpen(webSocketId: String, dnsLookUpResult: DnsLookUpResult?) {
        // Queued so listeners run on the executor thread, in order, rather than on OkHttp's
        // callback thread.
        executor.execute { broadcaster.broadcast { onOpened(webSocketId, dnsLookUpResult) } }
    }

    private fun dispatchOnError(webSocketId: String, unexpectedly: Boolean, dnsLookUpResult: DnsLookUpResult?, e: SendbirdException) {
        executor.execute { broadcaster.broadcast { onError(webSocketId, unexpectedly, dnsLookUpResult, e) } }
    }

    private fun dispatchOnClosed(webSocketId: String, unexpectedly: Boolean, e: SendbirdException, code: Int) {
        executor.execute { broadcaster.broadcast { onClosed(webSocketId, unexpectedly, e, code) } }
    }

    private fun dispatchOnMessage(webSocketId: String, payload: Either<String, ByteString>) {
        executor.execute {
            val message = when (payload) {
                is Either.Left -> payload.value
                is Either.Right -> {
                    val byteString = payload.value

                    // gunzip returning null means the data couldn't be decompressed; the frame is
                    // then logged as hex and dropped without touching the buffer.
                    gunzip(byteString.toByteArray()) ?: run {
                        AuthLogger2.dev("Failed to decompress gzip data. websocketId: $webSocketId, raw bytes: ${byteString.hex()}")
                        return@execute
                    }
                }
            }

            messageBuffer.append(message)

            // Each complete message ends with a line break
            var index = -1
            // Emits every complete line in order, without its line break, and keeps the tail.
            // Example: after frames "AB" and "C\nD", the buffer holds "ABC\nD"; "ABC" is broadcast
            // and "D" waits for the next frame.
            while ({ index = messageBuffer.indexOf("\n"); index >= 0 }()) {
                val data = messageBuffer.substring(0, index)
                messageBuffer.delete(0, index + 1)
                broadcaster.broadcast { onMessageReceived(webSocketId, data) }
            }
        }
    }

    companion object {
        /**
         * Header names used by createRequest and addAuthHeader.
         */
        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_SENDBIRD_ACCESS_TOKEN = "SENDBIRD-WS-TOKEN"
        private const val HEADER_SENDBIRD_REGISTERED = "SENDBIRD-WS-AUTH"
    }
}
