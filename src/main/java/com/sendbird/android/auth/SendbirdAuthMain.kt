package com.sendbird.android.auth

import app.listeners.LinkedReferenceStore
import com.sendbird.android.auth.eventdispatcher.EventDispatcher
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.toApiHostUrl
import com.sendbird.android.auth.network.RequestQueue
import com.sendbird.android.auth.network.SocketConnection
import com.sendbird.android.auth.network.client.HttpClient
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.auth.network.commands.ws.UnreadCountCommand
import com.sendbird.android.auth.network.commands.ws.UserEventCommand
import com.sendbird.android.auth.network.connection.ConnectionConfig
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.network.ws.WebSocketClient
import com.sendbird.android.auth.sb.SbSdkUserAgent
import com.sendbird.android.auth.stat.LocalCacheStat
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatConfigType
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.auth.user.CurrentUserManager
import app.net.Command
import app.net.CommandFactory
import java.util.concurrent.TimeUnit
import sendbird.listeners.ConnectionListener
import sendbird.listeners.SessionEventObserver
import logger.AuthLogger
import state.ClosedState
import state.ConnectCommand
import state.ConnectedEvent
import state.ConnectionCommand
import state.ConnectionErrorEvent
import state.ConnectionEstablishedEvent
import state.ConnectionStartEvent
import state.ControlCommand
import state.ErrorState
import state.FlagState
import state.InitialState
import state.LogoutCommand
import state.ReconnectFailedCommand
import state.ToggleState
import state.ViewState
import stats.UploadStatsRequest

/**
 * SendbirdAuthMain holds the main authentication and connection management logic for the Sendbird authentication SDK.
 *
 * This class is responsible for:
 * - Managing the lifecycle of API and WebSocket clients
 * - Initiating authentication and connection requests
 * - Handling connection state transitions, event dispatching, and network/app lifecycle events
 * - Managing user session, stats, and cache
 *
 * Most of the heavy lifting (network, state, and event handling) is delegated to the [RequestQueue] and
 * related managers. This class coordinates between the application lifecycle, network state, and the
 * internal event dispatch system.
 *
 * internal: Not intended for direct use by the client application.
 */
internal class SendbirdAuthMain(
    initParams: SendbirdAuthInitParams,
    private val applicationStateHandler: ApplicationStateHandler,
    private val networkReceiver: NetworkReceiver,
    requestQueueProvider: RequestQueueFactory,
    apiClientProvider: SendbirdClientFactory,
    webSocketClientProvider: WebSocketClientFactory,
    val eventDispatcher: EventDispatcher = EventDispatcher(),
    val context: SendbirdAuthContext = SendbirdAuthContext(
        initParams.context.applicationContext,
        initParams.appId,
        initParams.appVersion,
        initParams.useLocalCache,
        initParams.useDnsFallback,
        networkReceiver,
        applicationStateHandler.isForeground(),
        initParams.mainSdkInfo,
        LinkedReferenceStore(),
    )
) : StateObserver, AppStateListener, SocketConnection {

    /**
     * HTTP API client for all REST requests.
     *
     * Lazy-initialized using the clientProvider and Sendbird endpoint info.
     */
    val apiClient: HttpClient by lazy { apiClientProvider.create(this, toApiHostUrl(initParams.appId), statsCollectorManager) }
    /**
     * Defaults to a no-op. destroy() invokes it as the very last step, after every listener and
     * receiver has been released.
     */
    var onDestroy: () -> Unit = {}

    /** WebSocket client for real-time communication.
     *
     * Lazy-initialized using the clientProvider.
     */
    val webSocketClient: WebSocketClient by lazy { webSocketClientProvider.create(this) }

    /** Handles request queueing, API/WebSocket commands. */
    val requestQueue: RequestQueue by lazy { requestQueueProvider.create(this, apiClient, webSocketClient) }

    // Current user manager
    val currentUserManager: CurrentUserManager = CurrentUserManager(initParams.context, context) { command: Command -> onWsCommand(command) }

    /**
     * This is lazy, but apiClient needs it, so reading requestQueue in init builds it during
     * construction. Its upload callback routes through sendStat and so through requestQueue.
     */
    val statsCollectorManager: StatCollectorManager by lazy {
        StatCollectorManager(
            context
        ) { request: UploadStatsRequest -> sendStat(request) }
    }

    /**
     * Initializes the SendbirdAuthMain instance.
     *
     * - Registers itself as an application state listener.
     * - Injects the initialized RequestQueue into the auth context.
     * - Appends a LocalCacheStat instance to the StatCollectorManager.
     * - Registers itself as a network state listener and initializes network connectivity state.
     */
    init {
        // The next line reads requestQueue, which forces the lazy chain: requestQueue builds
        // apiClient and webSocketClient, and apiClient builds statsCollectorManager.
        applicationStateHandler.subscribe(this)
        context.requestQueue = requestQueue
        statsCollectorManager.append(LocalCacheStat(context.enabled))
        networkReceiver.subscribe(this)
        // The receiver is registered before the explicit check, so connectivity is known at
        // startup without waiting for the first broadcast.
        networkReceiver.registerReceiver(context.context)
        networkReceiver.checkNetworkState()
    }

    /**
     * Sends the collected statistics and waits for the response.
     *
     * @param request The UploadStatsRequest containing the statistics to send.
     * @return The response of the request.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendStat(request: UploadStatsRequest): Response {
        // get() blocks the calling thread until the queued request finishes.
        val response = requestQueue.send(request).get()
        return response as Response
    }

    /**
     * Sends an authentication request to the Sendbird server.
     *
     * @param userId The unique user ID for authentication.
     * @param accessToken An optional access token for authentication.
     * @param apiHost An optional API host to use for authentication (overrides default if provided).
     * @param handler Callback to receive authentication results.
     */
    fun authenticate(userId: String, accessToken: String? = null, apiHost: String?, handler: Function2<Any?, Any?, Unit>? = null) {
        AuthLogger.d(">> authenticate() userId=" + userId + ", apiHost=" + apiHost + ", contextUserId: " + (context.user?.userId))
        // A cached user is loaded only when the context holds no user and context.enabled is set.
        // Otherwise null is passed and the queue works with what it already has.
        val user: AuthUser? =
            if (context.user == null && context.enabled) {
                currentUserManager.loadUserFromCache()
            } else {
                null
            }
        requestQueue.authenticate(userId, accessToken, apiHost, user, handler)
    }

    /**
     * Connects the user to the Sendbird server.
     *
     * Initiates a connection for the given user ID, optional token, API host and WebSocket host.
     *
     * @param userId The unique user ID for connection.
     * @param accessToken An optional access token for authentication.
     * @param apiHost An optional API host to use (overrides default if provided).
     * @param wsHost An optional WebSocket host to use (overrides default if provided).
     * @param connectId The identifier of this connection attempt.
     * @param handleExistingUserLogout Callback invoked when an existing user has to be logged out.
     * @param handler Callback to receive connection results (success, error, etc).
     */
    @Synchronized
    fun connect(
        userId: String, accessToken: String? = null, apiHost: String? = null, wsHost: String? = null,
        connectId: String,
        handleExistingUserLogout: () -> Unit = {},
        handler: Function2<Any?, Any?, Unit>?
    ) {
        AuthLogger.d(">> connect() userId=" + userId + ", apiHost=" + apiHost + ", wsHost=" + wsHost + ", csmUserId: " + requestQueue.getCsmUserId())
        // Unlike authenticate(), this decides whether to load a cached user from the queue's csm
        // user id rather than context.user. The @Synchronized annotation serializes concurrent
        // connect calls through this lookup and the queue call.
        val user: AuthUser? = if (requestQueue.getCsmUserId() == null && context.enabled) {
            currentUserManager.loadUserFromCache()
        } else {
            null
        }
        requestQueue.connect(
            userId,
            accessToken,
            apiHost,
            wsHost,
            user,
            connectId,
            { handleExistingUserLogout() },
            handler
        )
    }

    fun disconnect(reason: LogoutReason = LogoutReason.NORMAL, callback: (() -> Unit)?) {
        requestQueue.disconnect(reason, callback)
    }

    fun clearSession(callback: (() -> Unit)?) {
        requestQueue.clearSession(callback)
    }

    val cacheMap: Map<*, *>?
        get() = context.extensionUserAgents

    val userAgent: SbSdkUserAgent?
        get() = context.sbSdkUserAgent

    val isLoggedIn: Boolean
        get() = context.verified

    val isOffline: Boolean
        get() = context.autoReconnect

    val isBackgroundMode: Boolean
        get() = context.retryEnabled

    val isSessionValid: Boolean
        get() = context.isNetworkConnected()

    val isConnected: Boolean
        get() = requestQueue.isConnected()

    val isAuthenticated: Boolean
        get() = requestQueue.isAuthenticated()

    fun clearCache() {
        // destroy() calls extractEntries with true instead of false.
        context.connectionHandlerBroadcaster.extractEntries(false)
    }

    fun getCacheHandler(identifier: String): ConnectionListener? {
        // registerHandler never stores an empty identifier, so the store is not consulted for one.
        if (identifier.isEmpty()) {
            return null
        }
        return context.connectionHandlerBroadcaster.remove(identifier) as ConnectionListener?
    }

    fun setAutoLogin(autoLogin: Boolean) {
        context.autoReconnect = autoLogin
    }

    fun setUser(user: AuthUser?) {
        context.user = user
    }

    fun setSessionToken(value: String) {
        context.accessToken = value
    }

    fun setRetryEnabled(isBackgroundMode: Boolean) {
        context.retryEnabled = isBackgroundMode
    }

    fun setLoggingEnabled(loggingEnabled: Boolean) {
        context.setNetworkPaused(loggingEnabled)
    }

    fun setCacheListener(listener: SessionEventObserver?) {
        // Setting a listener also writes context.verified, true for non-null and false for null.
        // isLoggedIn reads that same field.
        setStatsEnabled(listener != null)
        requestQueue.setSessionEventObserver(listener)
    }

    /**
     * With the defaults, an upload needs 100 stats and a 10800 s (3 h) interval. A request carries
     * at most 1000 stats, and the random delay range is 180 s (3 min).
     */
    fun setStatCollectorConfiguration(
        statConfigType: StatConfigType,
        minStatCount: Int = 100,
        minIntervalSecond: Long = TimeUnit.HOURS.toSeconds(3L),
        maxStatCountPerRequest: Int = 1000,
        lowerLimitCount: Int = 10,
        randomNextUploadDelayTimeSecondRange: Long = TimeUnit.MINUTES.toSeconds(3L),
    ) {
        statsCollectorManager.setConfiguration(
            statConfigType,
            StatConfig(
                minStatCount,
                minIntervalSecond,
                maxStatCountPerRequest,
                lowerLimitCount,
                randomNextUploadDelayTimeSecondRange
            ),
        )
    }

    fun setStatsEnabled(enabled: Boolean) {
        // This is the same field that isLoggedIn returns.
        context.verified = (enabled)
    }

    fun setAppId(appId: String?) {
        context.sessionId = (appId)
    }

    /**
     * Handles network disconnection events.
     *
     * Forwards the event to the RequestQueue and, unless the session is logged out
     * while not connected, dispatches a CLOSED event.
     */
    override fun onStateChanged() {
        AuthLogger.dev("onNetworkDisconnected")
        requestQueue.onStateChanged()
        // A CLOSED event is dispatched unless the session is logged out and the queue is also
        // disconnected. The three lifecycle handlers below use the same guard.
        if (!context.isLoggedOut() || requestQueue.isConnected()) {
            eventDispatcher.dispatch(ClosedState.CLOSED)
        }
    }

    /**
     * Handles app-entering-background callbacks.
     *
     * Sets 'autoReconnect' to false, notifies RequestQueue, and dispatches an INITIAL event.
     */
    override fun onEnterBackground() {
        AuthLogger.dev("onEnterBackground")
        // The flag is cleared before the queue is notified, so the queue already sees the new
        // value.
        context.autoReconnect = false
        requestQueue.onEnterBackground()
        if (!context.isLoggedOut() || requestQueue.isConnected()) {
            eventDispatcher.dispatch(InitialState.INITIAL)
        }
    }

    /**
     * Called for general connection commands (e.g., state transitions).
     *
     * Updates current user manager and stat collector, and dispatches to EventDispatcher.
     */
    override fun onConnectionCommand(command: ConnectionCommand) {
        currentUserManager.onCommand(command)
        statsCollectorManager.onCommand(command)
        // Logout, error, connect, connected and reconnect-failed commands are dispatched with the
        // immediate flag; every other command is dispatched with false.
        eventDispatcher.dispatch(
            command, command is LogoutCommand
                    || command is ErrorState
                    || command is ConnectCommand
                    || command is ConnectedEvent
                    || command is ReconnectFailedCommand
        )
    }

    /**
     * Handles app-entering-foreground callbacks.
     *
     * Sets 'autoReconnect' to true, notifies RequestQueue, and dispatches toggle event.
     */
    override fun onEnterForeground() {
        AuthLogger.dev("onEnterForeground")
        // The flag is set before the queue is notified, so the queue already sees the new value.
        context.autoReconnect = true
        requestQueue.onEnterForeground()
        if (!context.isLoggedOut() || requestQueue.isConnected()) {
            // isConnected is read after the queue has handled the foreground transition.
            eventDispatcher.dispatch(ToggleState(isConnected))
        }
    }

    override fun onReset() {
        AuthLogger.dev("onNetworkConnected")
        requestQueue.onReset()
        // Same guard as onStateChanged: the event is dropped only when logged out and
        // disconnected.
        if (!context.isLoggedOut() || requestQueue.isConnected()) {
            eventDispatcher.dispatch(FlagState(isConnected))
        }
    }

    fun registerCommandFactory(commandFactory: CommandFactory) {
        requestQueue.registerCommandFactory(commandFactory)
    }

    override fun attachHandler(command: ViewState) {
        statsCollectorManager.onCommand(command)
        // Only connection start, established and error events are dispatched immediately.
        eventDispatcher.dispatch(
            command,
            command is ConnectionStartEvent
                    || command is ConnectionEstablishedEvent
                    || command is ConnectionErrorEvent
        )
    }

    /**
     * Registers a new connection handler (listener) in the internal handler broadcaster.
     *
     * @param identifier Unique identifier (key) for the handler.
     * @param handler The listener to register.
     * @param allowReregister If true, allows replacing an existing handler with the same name.
     */
    fun registerHandler(
        identifier: String,
        handler: ConnectionListener,
        allowReregister: Boolean,
    ) {
        // An empty identifier is silently ignored, so nothing is registered.
        if (identifier.isEmpty()) {
            return
        }
        context.connectionHandlerBroadcaster.put(
            identifier,
            handler,
            allowReregister
        )
    }

    /**
     * Handles incoming WebSocket commands.
     *
     * Dispatches the command to the appropriate handlers, managers, and the event dispatcher.
     *
     * @param command The received command object.
     */
    override fun onWsCommand(command: Command) {
        // User-event and unread-count commands update the user manager, and login success feeds
        // the stat collector. Every command, including those, is then dispatched.
        if (command is UserEventCommand) {
            currentUserManager.onCommand(command)
        } else if (command is UnreadCountCommand) {
            currentUserManager.onCommand(command)
        } else if (command is LoginCommand.LoginSuccess) {
            statsCollectorManager.onCommand(command)
        }
        // Only ControlCommand instances are dispatched immediately.
        val immediate = command is ControlCommand
        eventDispatcher.dispatch(command, immediate)
    }

    /**
     * Cleans up all resources and listeners associated with this instance.
     *
     * - Removes all connection handlers from the cache.
     * - Cleans up user manager and stat collector.
     * - Removes listeners from the application state handler and network receiver.
     * - Invokes the onDestroy callback.
     */
    fun destroy() {
        // Handlers are dropped first, then the managers. Subscriptions and the network receiver
        // are released next, and onDestroy runs last.
        context.connectionHandlerBroadcaster.extractEntries(true)
        currentUserManager.destroy(true)
        AuthLogger.dev("SendbirdAuthMain destroy called")
        statsCollectorManager.destroy()
        applicationStateHandler.unsubscribe(this)
        networkReceiver.unsubscribe(this)
        networkReceiver.unregisterReceiver(context.context)
        onDestroy()
    }

    val appInfo: AuthAppInfo
        get() = context.connection
    val sessionTimeout: Long
        get() = context.timeoutMillis

    val connectionManager: ConnectionConfig
        get() = context.networkConnection

    val cacheManager: LinkedReferenceStore
        get() = context.connectionHandlerBroadcaster

    /**
     * This is read from the queue on every access, not cached here.
     */
    val connectionState: AuthConnectionState
        get() = requestQueue.getConnectionState()

    val currentUser: AuthUser?
        get() = context.user
    val sessionId: String
        get() = context.accessToken
}
