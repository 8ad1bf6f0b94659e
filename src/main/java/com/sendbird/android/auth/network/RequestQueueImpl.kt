/*
 * Routes API requests and socket commands, holding each one back or failing it according to the
 * current connection and session state. Connection and session events arrive through
 * commandListener and notifyEvent. Each event pauses or resumes the two RequestGate queues, sets
 * pendingSessionSync, and is then forwarded to requestQueueEventListener. API requests run on a
 * five-thread executor through sendApiRequest, which waits on the API gate, checks for a session
 * key and resends whenever a session refresh reports a changed key. Socket commands run one at a
 * time on a single thread and can fall back to a handler-built command on resendable errors.
 * connect, authenticate and disconnect serialize their work on authTaskQueue and own
 * connectionStateManager, which a LogoutCommand destroys through handleLogout.
 */
package com.sendbird.android.auth.network

import com.google.gson.JsonElement
import com.sendbird.android.auth.AuthConnectionState
import com.sendbird.android.auth.LoginInfo
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.submitIfEnabled
import com.sendbird.android.auth.internal.utils.toApiHostUrl
import com.sendbird.android.auth.internal.utils.toWsHostUrl
import com.sendbird.android.auth.network.client.CommandRouter
import com.sendbird.android.auth.network.client.HttpClient
import com.sendbird.android.auth.network.client.OkHttpType
import com.sendbird.android.auth.network.client.ResultListener
import com.sendbird.android.auth.network.commands.api.ApiRequestConfig
import com.sendbird.android.auth.network.commands.ws.BusyCommand
import com.sendbird.android.auth.network.commands.ws.ExpiringSessionCommand
import com.sendbird.android.auth.network.commands.ws.LoginCommand2
import com.sendbird.android.auth.network.commands.ws.SendCommand
import com.sendbird.android.auth.network.connection.ConnectionConfig
import com.sendbird.android.auth.network.connection.ConnectionObserver
import com.sendbird.android.auth.network.connection.ConnectionStateManager
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.network.connection.state.ConnectedState
import com.sendbird.android.auth.network.connection.state.ConnectingState
import com.sendbird.android.auth.network.connection.state.DelayedConnectionState
import com.sendbird.android.auth.network.connection.state.ExternalDisconnectedState
import com.sendbird.android.auth.network.connection.state.InitializedState
import com.sendbird.android.auth.network.connection.state.InternalDisconnectedState
import com.sendbird.android.auth.network.connection.state.LogoutState
import com.sendbird.android.auth.network.connection.state.ReconnectingState
import com.sendbird.android.auth.network.connection.state.SocketConnectionState
import com.sendbird.android.auth.network.session.RefreshResult
import com.sendbird.android.auth.network.session.SessionKeyChanged
import com.sendbird.android.auth.network.session.SessionManagerImpl
import com.sendbird.android.auth.network.session.SessionRefreshError
import com.sendbird.android.auth.network.session.SessionRevoked
import com.sendbird.android.auth.network.ws.ConnectRequestUrlParams
import com.sendbird.android.auth.network.ws.WebSocketClient
import com.sendbird.android.auth.pref.AppLifecyclePrefs
import com.sendbird.android.auth.stat.ConnectionStateMachine
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.auth.user.UserSessionListener
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import app.net.ApiRequest
import app.net.Command
import app.net.CommandFactory
import app.net.CommandHandler
import command.WsCommandFactory
import errors.ErrorCodes
import sendbird.listeners.ReconnectHandler
import sendbird.listeners.SessionEventObserver
import logging.AuthLogger
import request.LoginApiRequest
import state.AuthCredentials
import state.ConnectCommand
import state.ConnectedEvent
import state.ConnectionCommand
import state.ConnectionErrorEvent
import state.ConnectionEstablishedEvent
import state.ConnectionStartEvent
import state.ContentState
import state.EmptyState
import state.ErrorState
import state.LogoutCommand
import state.ReconnectDelayedEvent
import state.ReconnectFailedCommand
import state.ViewState
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * This [RequestQueueImpl] class is responsible for sending requests or commands based on the current connection state and the data from the network.
 */
internal class RequestQueueImpl(
    private val context: SendbirdAuthContext,
    private val apiClient: HttpClient,
    private val webSocketClient: WebSocketClient,
    private val statCollectorManager: StatCollectorManager,
    private val wsCommandQueue: RequestGate = RequestGate(context),
    private val apiCommandQueue: RequestGate = RequestGate(context),
    private val requestQueueEventListener: SocketConnection,
    private val userCacheDelegate: UserSessionListener
) : RequestQueue {

    /**
     * Null until connect creates one. It is replaced when a different user connects and set back
     * to null by handleLogout. The public lifecycle methods use safe calls or a local copy, so
     * they do nothing while it is null.
     */
    var connectionStateManager: ConnectionStateManager? = null
    /**
     * Sees every connection event before the gates react to it. It holds the live and saved
     * session keys that the API and socket send paths check.
     */
    val sessionManager: SessionManagerImpl = SessionManagerImpl(context)

    /**
     * Five worker threads, so several API requests and fallback command builds can be in flight
     * together; completion order does not follow submission order.
     */
    private val apiTaskExecutor: ExecutorService = ExecutorFactory.newFixedExecutor(
        5, "rq-at")

    /**
     * A single thread runs every socket send, so commands start in submission order, and a send
     * blocked in awaitIfPaused holds back all later ones.
     */
    private val wsTaskExecutor: ExecutorService = ExecutorFactory.newSingleExecutor("rq-wt")

    /**
     * Runs connect and authenticate one task at a time. disconnect marks this queue as
     * disconnecting before tearing down.
     */
    private val authTaskQueue = ExecutorFactory.createDispatcher("scm-ce")

    /**
     * When true, lazy socket sends wait on the socket gate before going out. It starts true and is
     * set back to true by connection, error and logout events. Only a ReconnectDelayedEvent whose
     * allowReconnecting is false sets it to false.
     */
    private var pendingSessionSync : Boolean = true

    /**
     * Request ids still treated as outstanding, read by isRequestPending. Ids are added before the
     * work starts and removed only on failure, so a successful request stays listed until a
     * LogoutCommand clears the whole set. The copy-on-write set is shared by API threads and
     * callers, and adding an id twice has no effect.
     */
    private val requestIds: MutableSet<String> = CopyOnWriteArraySet()

    /**
     * Turns session-manager callbacks into connection actions. onStart and onError go to
     * connectionStateManager, while onSuccess performs a full disconnect with
     * SESSION_TOKEN_REVOKED and passes the session manager's completion handler along.
     */
    private val sessionListener = object : ReconnectHandler {
        override fun onStart() {
            AuthLogger.d("onSessionRefreshed()")
            connectionStateManager?.onSessionRefreshed()
        }

        override fun onError(e: SendbirdException) {
            AuthLogger.d("onSessionError(e: $e)")
            connectionStateManager?.onSessionRefreshError(e)
        }

        override fun onSuccess(disconnectHandler: () -> Unit) {
            AuthLogger.d("onSessionClosed()")
            disconnect(
                reason = LogoutReason.SESSION_TOKEN_REVOKED,
                handler = disconnectHandler
            )
        }

    }

    /**
     * Single entry point for connection commands coming from ConnectionStateManager and from this
     * class. The session manager sees each command first, then the gates are adjusted, and only
     * then is the command dispatched outward, so outside listeners see gate states that already
     * match the command.
     */
    private val commandListener: ConnectionObserver = object : ConnectionObserver {
        override fun onEvent(command: ConnectionCommand) {
            sessionManager.onEvent(command)
            // Only the first matching branch runs for a command.
            when(command) {
                is ConnectCommand -> sendDummyRequest()
                is ContentState -> {
                    // Content events always pause the API gate, but they pause the socket gate
                    // only for a connected event or a failed reconnect; other content states leave
                    // the socket gate as it was.
                    if (command is ConnectedEvent || command is ReconnectFailedCommand){
                        wsCommandQueue.setPaused(true)
                    }
                    apiCommandQueue.setPaused(true)
                    pendingSessionSync = true
                }
                is EmptyState,
                ErrorState,
                is LogoutCommand -> {
                    wsCommandQueue.setPaused(true)
                    apiCommandQueue.setPaused(true)
                    pendingSessionSync = true

                    // Beyond pausing, a logout drops all tracked request ids, releases threads
                    // waiting on the socket gate, clears router handlers, and calls handleLogout
                    // to reset the user and destroy the state manager.
                    if (command is LogoutCommand){
                        requestIds.clear()
                        wsCommandQueue.releaseAll()
                        commandRouter.clearHandlers()
                        handleLogout()
                    }
                }
                is AuthCredentials  -> {
                    // This is the only branch of this listener that reopens the API gate.
                    apiCommandQueue.setPaused(false)
                }
                is ReconnectDelayedEvent -> {
                    apiCommandQueue.setPaused(true)
                    // Lazy socket sends keep waiting only while reconnection is still allowed.
                    // Router requests are resumed even though the API gate stays paused.
                    pendingSessionSync = command.allowReconnecting
                    commandRouter.resumeRequests()
                }
            }
            // Dispatched last, after the session manager and both gates have been updated.
            requestQueueEventListener.dispatchCommand(command)
        }
    }

    /**
     * Lazy, so the router is built on first use, with the socket command factory registered under
     * its identifier. Every command it receives is passed to onCommand.
     */
    private val commandRouter: CommandRouter by lazy {
        val wsFactory = WsCommandFactory(context)
        CommandRouter(
            context, apiClient, webSocketClient,
            mutableMapOf(wsFactory.identifier to wsFactory),
            CommandHandler(::onCommand))
    }

    /**
     * The API gate starts paused, so API requests that await the queue block until an
     * AuthCredentials command or event opens it.
     */
    init {
        apiCommandQueue.setPaused(true)
        sessionManager.setListener(sessionListener)
    }


    /**
     * Adds a request to track.
     * @param requestId The metadata about the request to send.
     * @return Whether added successfully
     */
    private fun addRequestId(requestId: String): Boolean =
        requestIds.add(requestId).also {
            AuthLogger.dev("add requestId: %s", requestId)
        }


    /**
     * Removes a tracking request.
     * @param requestId The metadata about the request to send.
     * @return Whether removed successfully
     */
    private fun removeRequestId(requestId: String): Boolean =
        requestIds.remove(requestId).also {
            AuthLogger.dev("remove requestId: %s", requestId)
        }


    /**
     * Creates the Auth session with the given information.
     * @param userId The ID of the user to connect
     * @param authToken The access token
     * @return The [LoginInfo] with the new key, session services and the user
     * @throws SendbirdException
     */
    @Throws(SendbirdException::class)
    private fun authenticateBlocking(
        userId: String,
        authToken: String? = null
    ): LoginInfo {
        // The local cache timestamp falls back to 0 when none has been stored.
        val request = LoginApiRequest(
            userId = userId,
            appId = context.appId,
            accessToken = authToken,
            verified = context.verified,
            enabled = context.enabled,
            sdkUserAgent = ConnectRequestUrlParams.sdkUserAgent(),
            localCacheTs = AppLifecyclePrefs.getLong("KEY_CURRENT_APP_CONFIG_TS") ?: 0L
        )
        // A successful value must be a JsonElement holding an object. A failure is rethrown so
        // that authenticateInternal handles it like any other login error.
        return when (val res = sendRequestBlocking(request)) {
            is Response.Success -> {
                LoginInfo(context, (res.value as JsonElement).asJsonObject)
            }
            is Response.Failure -> {
                throw res.error
            }
        }
    }


    /**
     *@param userId The ID of the user for this feed channel.
     *@param authToken The access token for secure connection establishment. (Optional)
     *@param handler A callback, for getting a [AuthUser] object(if authentication is successful) or [SendbirdException] object (if authentication is failed).
     */
    private fun authenticateInternal(
        userId: String,
        authToken: String? = null,
        handler: ((AuthUser?, SendbirdException?) -> Unit)? = null
    ) {
        var result : Pair<AuthUser?, SendbirdException?>
        try {
            // The blocking login is bracketed by start and established events, so the gates and
            // pendingSessionSync are already updated when the handler runs.
            notifyEvent(ConnectionStartEvent(userId, authToken))
            val info = authenticateBlocking(userId, authToken)
            // The key passed on is the new key when the server returned one, otherwise the
            // existing key.
            notifyEvent(ConnectionEstablishedEvent(info.newKey ?: info.key, info.services, info))
            result = Pair(info.user, null)
        } catch (
            e: SendbirdException
        ) {
            // With no session key the result is a normal logout. With a key, the cached user is
            // returned only when local cache is enabled, the code does not clear user data and the
            // user is still logged in. Otherwise a clear-data code triggers a LOGI_EXCEPTION
            // logout, and any other code returns the error with a null user.
            var user: AuthUser? = null
            val enabled = context.enabled
            notifyEvent(ConnectionErrorEvent(e))
            if (!sessionManager.hasSessionKey()) {
                commandListener.onEvent(LogoutCommand(LogoutReason.NORMAL))
            } else if (!(enabled && !ErrorCodes.isClearUserDataErrorCode(e.code)
                            && userCacheDelegate.isLoggedIn())
            ) {
                if (ErrorCodes.isClearUserDataErrorCode(e.code)) {
                    commandListener.onEvent(LogoutCommand(LogoutReason.LOGI_EXCEPTION))
                }
            } else {
                user = context.user
            }
            AuthLogger.d("++ report authenticate failed with current user, user=$user, e=$e")
            result = Pair(user, e)
        } catch (e: Throwable) {
            // Errors other than SendbirdException are wrapped, and the error event goes straight
            // to requestQueueEventListener rather than through notifyEvent. On this path the
            // session manager, the gates and pendingSessionSync are left unchanged.
            AuthLogger.d("++ report authenticate failed: $e")
            val sendbirdException = SendbirdException(e)
            requestQueueEventListener.attachHandler(ConnectionErrorEvent(sendbirdException))
            if (!sessionManager.hasSessionKey()) {
                commandListener.onEvent(LogoutCommand(LogoutReason.NORMAL))
            }
            result = Pair(null, sendbirdException)
        }
        // The handler is called once, after every event for this attempt has been sent.
        handler?.invoke(result.first, result.second)
    }


    /**
     * Builds a fresh manager wired to commandListener, so its state changes reach the gates; the
     * socket host is derived from wsHost and the app id.
     */
    private fun createConnectionStateManager(
        userId: String,
        authToken: String?,
        wsHost: String?,
    ): ConnectionStateManager =
        ConnectionStateManager(
            context = context,
            userId = userId,
            webSocket = webSocketClient,
            connectionConfig = ConnectionConfig(
                accessToken = authToken,
                wsHost = wsHost.toWsHostUrl(context.appId),
            ),
            connectionStateMachine = ConnectionStateMachine(statCollectorManager),
            sessionManager = sessionManager,
            connectionObserverTrigger = commandListener,
            userCacheDelegate = userCacheDelegate,
        )



    /**
     * Performs essential cleanup for logout.
     * @param reason for logout
     */
    private fun deauthenticateBlocking(
        reason: LogoutReason = LogoutReason.NORMAL,
    ) {
        val hasSessionKey = sessionManager.hasSessionKey()
        val hasSavedSessionKey = sessionManager.hasSavedSessionKey()

        AuthLogger.d(">> deAuthenticateBlocking(), reason: $reason, hasSessionKey=$hasSessionKey" +
                " hasSavedSessionKey=$hasSavedSessionKey, currentUser=${context.user == null}")

        // Returns without any event when there is no live key, no saved key and no current user,
        // so repeated logouts emit no extra LogoutCommand.
        if (!hasSessionKey && !hasSavedSessionKey && context.user == null) {
            return
        }

        // Going through commandListener runs the full logout branch, which ends in handleLogout.
        commandListener.onEvent(LogoutCommand(reason))
    }


    /**
     * Ensure cleanup.
     */
    private fun handleLogout() {
        // Clears the token and user on the shared context and destroys the state manager.
        // Afterwards isConnected is false and getCurrentUserId is null until the next connect.
        AuthLogger.d("handleLogout()")
        context.accessToken = ""
        context.user = null
        if (connectionStateManager != null) {
            connectionStateManager?.destroy()
            connectionStateManager = null
        }
        commandRouter.clearHandlers()
    }


    /**
     * Handles events from this class's own login flow. The session manager sees the event first,
     * then the gates change, then requestQueueEventListener receives it through attachHandler.
     */
    private fun notifyEvent(event: ViewState){
        sessionManager.onEvent(event)
        when (event) {
            is AuthCredentials -> {
                // Opening the API gate is immediately followed by the probe requests that pass
                // through it.
                apiCommandQueue.setPaused(false)
                sendDummyRequest()
            }
            is ConnectionEstablishedEvent -> {
                userCacheDelegate.onUserUpdated(event.user)
                // After a successful login the API gate is paused again, so waiting API requests
                // stay blocked until credentials arrive.
                apiCommandQueue.setPaused(true)
                pendingSessionSync = true

            }
            is ConnectionErrorEvent -> {
                wsCommandQueue.setPaused(true)
                apiCommandQueue.setPaused(true)
                pendingSessionSync = true
            }
            else -> {}
        }

        requestQueueEventListener.attachHandler(event)

    }


    /**
     * Login and busy commands drive the state manager and expiring-session commands go to the
     * session manager. Every command, handled or not, is then forwarded to
     * requestQueueEventListener.
     */
    private fun onCommand(command: Command) {
        when (command) {
            is LoginCommand2 -> connectionStateManager?.onLoginCommand(command)
            is BusyCommand ->  connectionStateManager?.onBusyCommand(command)
            is ExpiringSessionCommand -> sessionManager.onEvent(command)
            else -> {}
        }
        requestQueueEventListener.onCommandReceived(command)
    }
    

    private fun reconnectIfDisconnected() {
        AuthLogger.dev("++ reconnectIfDisconnected(), isAvailableWebSocket=${sessionManager.isAvailableWebSocket()}")
        // Reconnection needs a usable web socket, a session key and auto reconnect turned on; even
        // then nothing happens without a state manager.
        if (!sessionManager.isAvailableWebSocket() || !sessionManager.hasSessionKey() ||
                !context.autoReconnect
        ) {
            return
        }

        connectionStateManager?.reconnectIfDisconnected()
    }

    private fun sendApiRequest(request: ApiRequest): Response {
        AuthLogger.d("sendApiRequest. isSessionKeyRequired: ${request.isSessionKeyRequired}, hasSessionKey: ${sessionManager.hasSessionKey()}")
        // The request proceeds only when context.active is false and the URL differs from
        // context.sessionKey. Every other case returns a SendbirdNetworkException without sending
        // anything.
        if (!context.active && request.url != context.sessionKey) {
            // Requests that ask for it block here until the API gate opens.
            if (request.shouldAwaitQueue()) {
                apiCommandQueue.awaitIfPaused(true)
            }

            // Fails early when a session key is required and none is live, unless the request
            // carries a Session-Key header and a saved key exists. For example, a required key
            // with no live key, the header present and a saved key lets the request through.
            if (request.isSessionKeyRequired && !sessionManager.hasSessionKey()
                && (request.headers["Session-Key"] == null || !sessionManager.hasSavedSessionKey())) {

                val e = SendbirdConnectionRequiredException(
                    "Can't send a request (" + request.url + ") when the user is logged out.")

                AuthLogger.w(e.message)
                return Response.Failure(e)
            }


            try {
                // The router receives the current session key along with the request.
                return Response.Success(commandRouter.send(request, sessionManager.sessionKey()))
            } catch (e: SendbirdException) {
                AuthLogger.dev("api exception: $e")
                // A refresh is attempted only for retryable requests that need a key and failed
                // with a session-related code.
                if (request.isSessionRetryable && request.isSessionKeyRequired) {
                    if (ErrorCodes.isSessionRelatedError(e.code)) {
                        // refreshSession is waited on through get(). An exception while waiting
                        // becomes a SessionRefreshError with its own code.
                        val result: RefreshResult? =
                            try {
                                sessionManager.refreshSession(e.code)?.get()
                            } catch (gE: Exception) {
                                AuthLogger.d("handleSessionRefresh().get() error: $gE")
                                SessionRefreshError(SendbirdException(gE, 800502))
                            }

                        AuthLogger.w("Session key refreshed: $result")
                        // A changed key resends the same request recursively, so each further
                        // session failure starts another refresh. A missing refresh future returns
                        // the original error, while revoke and refresh errors return their own
                        // error.
                        return when (result) {
                            null -> {
                                Response.Failure(e)
                            }
                            is SessionKeyChanged -> {
                                AuthLogger.d("Session key has been changed. Request api again")
                                sendApiRequest(request)
                            }
                            is SessionRevoked -> {
                                Response.Failure(result.error)
                            }
                            is SessionRefreshError -> {
                                Response.Failure(result.error)
                            }
                        }
                    }
                }

                // Every other API failure is returned unchanged.
                return Response.Failure(e)
            }
        } else {
            val e = SendbirdNetworkException("Mock internet failure when sending a request. (" + request.url + ")")
            AuthLogger.w(e.message)
            return Response.Failure(e)
        }
    }

    /**
     * Sends probe requests through the API gate: always a default one, plus a back-sync one when
     * local cache is enabled. The returned futures are not kept, so the results are ignored.
     */
    private fun sendDummyRequest() {
        AuthLogger.d("sendDummyRequest() useLocalCache: ${context.enabled}")
        send(request = ApiRequestConfig(OkHttpType.DEFAULT))
        if(context.enabled){
            send(request = ApiRequestConfig(OkHttpType.BACK_SYNC))
        }

    }

    /**
     * A failed socket command is recovered only when it has a handler and its error code is
     * auto-resendable. The request id is then tracked, the handler builds a replacement on an API
     * thread, and the replacement is reported as a success, with a request id ensured when its
     * type needs an ack. Any other failure goes to the listener with the original cause.
     */
    private fun sendFallback(
        cause: SendbirdException,
        command: SendCommand,
        listener: ResultListener?
    ) {
        AuthLogger.dev(
            "sendFallback. " +
                    "command: [${command.commandType}], " +
                    "fallback: ${command.handler}, " +
                    "cause: $cause"
        )

        val fallbackHandler = command.handler
        if (fallbackHandler != null && ErrorCodes.autoResendableErrorCodes.contains(cause.code)) {
            addRequestId(command.requestId)
            apiTaskExecutor.submitIfEnabled {
                try {
                    val fallbackCommand = fallbackHandler.createCommand()
                    if (fallbackCommand.commandType.isAckRequired()) {
                        if (fallbackCommand.requestId.isNullOrEmpty()) {
                            fallbackCommand.ensureRequestId()
                        }
                    }
                    listener?.onResult(Response.Success(fallbackCommand))
                } catch (e: SendbirdException) {
                    AuthLogger.d(
                        "fallback api exception: $e, e cause: ${e.cause}, " +
                                "cause: $cause, " +
                                "networkConnected: ${context.isNetworkConnected()}, " +
                                "reqCommand: $command"
                    )
                    // If building the replacement fails, the id is dropped and the listener gets a
                    // recoverable failure. For an I/O cause while the network is down, the
                    // original socket error is reported instead of the new one.
                    removeRequestId(command.requestId)
                    when (e.cause) {
                        is IOException -> {
                            if (!context.isNetworkConnected()) {
                                listener?.onResult(Response.Failure(cause, recoverable = true))
                            } else {
                                listener?.onResult(Response.Failure(e, recoverable = true))
                            }
                        }
                        else -> {
                            listener?.onResult(Response.Failure(e, recoverable = true))
                        }
                    }
                }
            }
        } else {
            listener?.onResult(Response.Failure(cause))
        }
    }


    /**
     * Forwards onNetworkDisconnected to the state manager. The guard covers a logged-out context
     * with no manager; a manager that still exists after logout still receives the call.
     */
    override fun resumeConnection() {
        if (context.isLoggedOut && connectionStateManager == null) return
        connectionStateManager?.onNetworkDisconnected()
    }


    /**
     * Puts the state manager into background mode, under the same guard as resumeConnection.
     */
    override fun pauseConnection() {
        if (context.isLoggedOut && connectionStateManager == null) return
        connectionStateManager?.enterBackground()
    }


    /**
     * The body runs on an API thread and returns its result through the Future. A successful value
     * must be a JsonElement object and comes back as a JsonObject; a failure drops the request id,
     * while a success leaves it tracked.
     */
    override fun send(request: ApiRequest, requestId: String?): Future<Response> {
        AuthLogger.dev("send(request: $request). requestId: $requestId")
        // Runs on the caller's thread before queuing, so a dropped socket can start reconnecting
        // while the request waits.
        reconnectIfDisconnected()
        if (requestId != null) {
            addRequestId(requestId)
        }
        return apiTaskExecutor.submit(
            Callable {
                when (val response = sendApiRequest(request)) {
                    is Response.Success -> Response.Success((response.value as JsonElement).asJsonObject)
                    is Response.Failure -> {
                        if (requestId != null) {
                            removeRequestId(requestId)
                        }
                        response
                    }
                }
            })
    }


    /**
     * Brings the state manager to the foreground, under the same guard.
     */
    override fun refreshConnection() {
        if (context.isLoggedOut && connectionStateManager == null) return
        connectionStateManager?.enterForeground()
    }


    /**
     * Reports a regained network connection to the state manager, under the same guard.
     */
    override fun reconnectSocket() {
        if (context.isLoggedOut && connectionStateManager == null) return
        connectionStateManager?.onNetworkConnected()
    }


    /**
     * Runs on the caller's thread and can block both on the API gate and on a session refresh.
     */
    override fun sendRequestBlocking(request: ApiRequest): Response = sendApiRequest(request)


    /**
     * Connect with user
     *
     * @param userId The ID of the user to connect
     * @param authToken The authentication token
     * @param user [AuthUser] info currently logged in
     * @param handler Callback after connection is completed
     */
    override fun connect(
        userId: String,
        authToken: String?,
        apiHost: String?,
        wsHost: String?,
        user: AuthUser?,
        connectId: String,
        handleLogout: () -> Unit,
        handler: ((AuthUser?, SendbirdException?) -> Unit)?
    ) {
        // Runs on authTaskQueue, so it is ordered with authenticate calls. The stored API host is
        // removed, and the client is given apiHost, or the host derived from the app id when
        // apiHost is null.
        authTaskQueue.submitIfEnabled {
            AppLifecyclePrefs.remove("KEY_CURRENT_API_HOST")
            apiClient.setAuthToken(apiHost ?: context.appId.toApiHostUrl())

            val manager = connectionStateManager
            AuthLogger.dev("[$connectId] SendbirdChatMain connect with $userId")
            // Three cases follow: no manager yet, the same user as the current manager, or a
            // different user.
            if (manager == null) {
                AuthLogger.dev("[$connectId] No connected user")

                // The users are different, so all the information saved in the previous local cache
                // should be cleared.
                if (context.enabled && (user == null || user.userId != userId)) {
                    AuthLogger.dev("[$connectId] Had different user cache saved. clearing data")
                    // This class's state is cleared first, then the caller's own logout hook is
                    // called.
                    this@RequestQueueImpl.handleLogout()
                    handleLogout.invoke()
                }

                // The connect result from the new manager is passed straight to handler.
                connectionStateManager = createConnectionStateManager(
                    userId = userId,
                    authToken = authToken,
                    wsHost = wsHost,
                )
                connectionStateManager?.connectWithHandler(connectId) { user, e ->
                    handler?.invoke(user, e)
                }
            } else if (manager.userId == userId) {
                AuthLogger.dev("[$connectId] Connect with same user $userId")

                val connectionConfig = ConnectionConfig(
                    accessToken = authToken,
                    wsHost = wsHost.toWsHostUrl(context.appId)
                )
                // The config is replaced only when it differs by equality; the existing manager
                // then connects again.
                if(manager.getConnectionConfig() != connectionConfig){
                    manager.setConnectionConfig(connectionConfig)
                }
                manager.connectWithHandler(connectId) { user, e ->
                    handler?.invoke(user, e)
                }
            } else if (manager.userId != userId) {
                AuthLogger.dev("[$connectId] Connect with different user ${manager.userId}, $userId")

                // The old manager is disconnected first. Only inside its completion handler is it
                // destroyed and a new manager created, so connectionStateManager refers to the old
                // manager until that handler runs.
                manager.disconnect(
                    handler = {
                        manager.destroy()

                        connectionStateManager = createConnectionStateManager(
                            userId = userId,
                            authToken = authToken,
                            wsHost = wsHost,
                        )
                        connectionStateManager?.connectWithHandler(connectId) { user, e ->
                            handler?.invoke(user, e)
                        }
                    }
                )
            }
        }
    }


    /**
     * True whenever a state manager exists, whatever its socket state; getConnectionState reports
     * the socket state itself.
     */
    override fun isConnected(): Boolean = connectionStateManager != null


    override fun send(isLazy: Boolean, command: SendCommand, listener: ResultListener?) {
        AuthLogger.dev("Send: ${command.commandType}${command.toJsonString()} (lazy: $isLazy)")

        wsTaskExecutor.execute {
            // Lazy commands also wait while a session sync is pending; non-lazy ones are held back
            // only by the paused flag.
            val pendingSync = pendingSessionSync && isLazy
            if (pendingSync || wsCommandQueue.isPaused) {
                // Blocks until the gate lets the thread go. If the gate is then no longer paused,
                // the command goes to sendFallback with a connection-required error. If it is
                // still paused, the command is sent through the router, provided a session key
                // exists whenever one is required.
                wsCommandQueue.awaitIfPaused(pendingSync)
                if (!wsCommandQueue.isPaused) {
                    val cause = SendbirdConnectionRequiredException(
                        "CommandQueue is not live when trying to send a command." +
                                "(" + command.toJsonString() + ")"
                    )
                    sendFallback(cause, command, listener)
                } else {
                    // Without a needed session key the listener gets a connection-required
                    // failure; with no listener the command is dropped.
                    if (command.isSessionKeyRequired && !sessionManager.hasSessionKey()) {
                        if (listener != null) {
                            val cause = SendbirdConnectionRequiredException(
                                "Connection is not setup properly when trying to send a command." +
                                        "(" + command.toJsonString() + ")"
                            )

                            AuthLogger.w(cause.message)
                            listener.onResult(Response.Failure(cause))
                        }
                    } else {
                        // Router failures go through sendFallback so that resendable errors can be
                        // recovered.
                        commandRouter.sendCommand(command) { response ->
                            when (response) {
                                is Response.Success -> listener?.onResult(response)
                                is Response.Failure -> sendFallback(response.error, command, listener)
                            }
                        }
                    }
                }
            } else {
                // Reached when no session sync is pending for this command and the gate is not
                // paused. The listener, if any, gets a connection-closed failure.
                if (listener != null) {
                    val cause = SendbirdConnectionClosedException(
                        "Trying to send a non-lazy command when commandQueue is not live."
                    )
                    AuthLogger.w(cause.message)
                    listener.onResult(Response.Failure(cause))
                }
            }
        }
    }


    /** Disconnects from Sendbird server
     * @param handler Handler to be invoked after processing disconnection. Not necessary to input parameter.
     */
    override fun disconnect(reason: LogoutReason, handler: (() -> Unit)?){
        // The auth queue is marked as disconnecting before the manager is asked to disconnect.
        authTaskQueue.setDisconnecting(true)

        val manager = connectionStateManager
        AuthLogger.dev("Disconnect - connectionStateManager exists:" + (manager != null))

        // With a manager, disconnecting is delegated and handler runs from its completion. The run
        // block does the logout here directly and calls handler at once on the calling thread.
        manager?.disconnect(
            reason = reason,
            handler = { handler?.invoke() }
        ) ?: run {
            deauthenticateBlocking(reason)
            handler?.invoke()
        }
    }


    /**
     * Blocks on the manager's current-state future and maps each state type to one of three public
     * states; having no manager counts as CLOSED.
     */
    override fun getConnectionState(): AuthConnectionState {
        val state: SocketConnectionState? = connectionStateManager?.getCurrentState()?.get()
        return when (state) {
            is ConnectedState -> {
                AuthConnectionState.OPEN
            }
            is ReconnectingState,
            is ConnectingState -> {
                AuthConnectionState.CONNECTING
            }
            is InitializedState,
            is DelayedConnectionState,
            is InternalDisconnectedState,
            is ExternalDisconnectedState,
            is LogoutState,
            null -> {
                AuthConnectionState.CLOSED
            }
        }
    }


    override fun authenticate(
        userId: String,
        authToken: String?,
        apiHost: String?,
        user: AuthUser?,
        handler: ((AuthUser?, SendbirdException?) -> Unit)?
    ) {
        AuthLogger.d(">> authenticate() userId=$userId")
        AuthLogger.dev("++ session services=${sessionManager.services()?.describe()}")
        // Runs on authTaskQueue like connect, after resetting the API host in the same way.
        authTaskQueue.submitIfEnabled {
            AuthLogger.dev("++ current user=${context.user}")
            AppLifecyclePrefs.remove("KEY_CURRENT_API_HOST")
            apiClient.setAuthToken(apiHost ?: context.appId.toApiHostUrl())

            val currentUser: AuthUser? = context.user
            // With no current user, a cached session for a different user is cleared before
            // logging in.
            if (currentUser == null) {

                // The users are different, so all the information saved in the previous local cache
                // should be cleared.
                if (context.enabled && (user == null || user.userId != userId)) {
                    AuthLogger.dev("Had different user cache saved. clearing data")
                    handleLogout()
                }

                authenticateInternal(userId, authToken, handler)
            } else if (currentUser.userId == userId) {
                // For the same user, a usable web socket means immediate success with the current
                // user and no request; otherwise the login is repeated.
                if (sessionManager.isAvailableWebSocket()) {
                    AuthLogger.dev("++ already authenticated with chat, so skip feed authentication")
                    handler?.invoke(currentUser, null)
                } else {
                    authenticateInternal(userId, authToken, handler)
                }
            } else {
                try {
                    AuthLogger.dev("++ isFeedSession=${sessionManager.isFeedSession()}")
                    // A different user is allowed only over a feed session, which is logged out
                    // first. Otherwise the handler gets the current user with an error, and any
                    // non-SendbirdException is wrapped before being passed on.
                    if (!sessionManager.isFeedSession()) {
                        throw SendbirdException(
                            "already logged in as a different user. Call disconnect() first.",
                            800220
                        )
                    }
                    deauthenticateBlocking()
                    authenticateInternal(userId, authToken, handler)
                } catch (e: Exception) {
                    AuthLogger.dev(
                        if (e is SendbirdException) {
                            e.toString()
                        } else {
                            "unexpected exception while authenticate: $e"
                        }
                    )
                    handler?.invoke(currentUser, if (e is SendbirdException) e else SendbirdException(e))
                }
            }
        }
    }


    /**
     * Callback form of send, with the same request-id handling as the Future form. The result is
     * delivered to listener on an API thread, and nothing is delivered when listener is null.
     */
    override fun send(request: ApiRequest, requestId: String?, listener: ResultListener?) {
        AuthLogger.dev("Request: ${request.url} (request: $request). requestId: $requestId")
        reconnectIfDisconnected()
        if (requestId != null) {
            addRequestId(requestId)
        }
        apiTaskExecutor.submitIfEnabled {
            when (val response = sendApiRequest(request)) {
                is Response.Success -> listener?.onResult(Response.Success((response.value as JsonElement).asJsonObject))
                is Response.Failure -> {
                    if (requestId != null) {
                        removeRequestId(requestId)
                    }
                    listener?.onResult(response)
                }
            }
        }
    }


    /**
     * Asks the manager to try reconnecting and returns its answer; returns false without a
     * manager.
     */
    override fun isConnectionLive(): Boolean {
        val manager = connectionStateManager
        return if (manager != null) {
            manager.tryReconnectFromPublic(true)
        } else false
    }


    override fun registerSessionListener(listener: SessionEventObserver) {
        sessionManager.addListener(listener)
    }

    /**
     * Null when there is no state manager, even if context still holds a user.
     */
    override fun getCurrentUserId(): String? = connectionStateManager?.userId

    /**
     * True for ids added by send or sendFallback that have neither failed nor been cleared by a
     * logout.
     */
    override fun isRequestPending(requestId: String): Boolean =
        requestIds.contains(requestId)


    /** Disconnects the web socket
     * @param handler Handler to be invoked after processing disconnection. Not necessary to input parameter.
     */
    override fun disconnectWebSocket(handler: (() -> Unit)?) {
        // Disconnects only the socket through the manager; with no manager the handler runs at
        // once.
        val manager = connectionStateManager
        AuthLogger.dev("DisconnectWebSocket - connectionStateManager exists:" + (manager != null))
        if (manager != null) manager.disconnectWebSocketWithHandler { handler?.invoke() }
        else handler?.invoke()
    }

    /**
     * Accessing commandRouter here builds the router if it has not been built yet.
     */
    override fun registerCommandFactory(commandFactory: CommandFactory) {
        commandRouter.factories()[commandFactory.identifier] = commandFactory
    }

}
