/*
 * Drives a websocket connection through a state machine whose current state object sits in an
 * AtomicReference. Public calls, socket callbacks, network and app lifecycle changes, session
 * refresh results and timer expiry are each queued on a single-thread event executor and forwarded
 * to whatever state is current when the task runs. States call back through the ConnectionManager
 * members to open or close sockets, start and stop the state timer, run user handlers, broadcast
 * to connection handlers and switch state with changeState. Socket callbacks are matched against
 * the id returned by the latest connect or reconnect request, so callbacks from older sockets are
 * dropped.
 */
package com.sendbird.android.auth.network.connection

import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.SessionInterface
import com.sendbird.android.auth.internal.utils.DelayedTask
import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.Milliseconds
import com.sendbird.android.auth.internal.utils.executeIfEnabled
import com.sendbird.android.auth.internal.utils.submitIfEnabled
import com.sendbird.android.auth.network.DnsLookUpResult
import com.sendbird.android.auth.network.commands.ws.BusyCommand
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.auth.network.connection.state.ConnectedState
import com.sendbird.android.auth.network.connection.state.ConnectingState
import com.sendbird.android.auth.network.connection.state.DelayedConnectionState
import com.sendbird.android.auth.network.connection.state.ExternalDisconnectedState
import com.sendbird.android.auth.network.connection.state.InitializedState
import com.sendbird.android.auth.network.connection.state.InternalDisconnectedState
import com.sendbird.android.auth.network.connection.state.LogoutState
import com.sendbird.android.auth.network.connection.state.ReconnectingState
import com.sendbird.android.auth.network.connection.state.SocketConnectionState
import com.sendbird.android.auth.network.ws.WebSocketClient
import com.sendbird.android.auth.network.ws.WebSocketListener
import com.sendbird.android.auth.stat.StatCollector
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.auth.user.UserSessionListener
import com.sendbird.android.exception.SendbirdException
import logging.AuthLogger
import state.ConnectCommand
import state.ConnectedEvent
import state.ConnectionCommand
import state.EmptyState
import state.ErrorState
import state.IdleState
import state.LogoutCommand
import state.ReconnectDelayedEvent
import state.ReconnectFailedCommand
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max

/**
 * The constructor registers the socket listener on wsClient, and destroy removes it again.
 */
internal class ConnectionStateManager(
    private val context: SendbirdAuthContext,
    private val userId: String,
    private val wsClient: WebSocketClient,
    connectionManagerData: ConnectionConfig,
    wsStatCollector: StatCollector,
    sessionInterface: SessionInterface,
    connectionStateEventListener: ConnectionObserver,
    userCacheDelegate: UserSessionListener
) : ConnectionManager {

    override val statCollector: StatCollector = wsStatCollector

    /**
     * accessToken and apiHost are read from this on every connect attempt and for ConnectCommand,
     * so replacing the config affects the next attempt rather than the open socket.
     */
    override var connectionConfig: ConnectionConfig = connectionManagerData

    private val sessionInterface: SessionInterface = sessionInterface
    private val eventListener: ConnectionObserver = connectionStateEventListener
    private val userCacheDelegate: UserSessionListener = userCacheDelegate

    // states and state data
    private val currentState: AtomicReference<SocketConnectionState> = AtomicReference(InitializedState)

    /**
     * Set by tryConnect and tryReconnect from wsClient.sendRequest. While it is null, no callback
     * id can match, so every socket callback is discarded.
     */
    var currentWebSocketId: String? = null
        private set

    /**
     * At most one state timer is active, because startStateTimer cancels the previous one before
     * creating another.
     */
    private var stateTimer: DelayedTask? = null
    /**
     * Holds the delayed background transition so that onEnterForeground and destroy can cancel it
     * before it fires.
     */
    private var backgroundTimer: DelayedTask? = null

    /**
     * Every state callback runs on this single thread, so states never see two inputs at once and
     * inputs are handled in the order they were queued.
     */
    private val eventExecutor = ExecutorFactory.newSingleExecutor("csm-e")
    /**
     * Runs lambdas passed to runHandler, keeping user handlers off the event thread so a slow
     * handler does not hold up state processing.
     */
    private val handlerExecutor = ExecutorFactory.newSingleExecutor("csm-he")

    fun getUserId() = userId

    // Events from a web socket other than the current one are ignored.
    private val webSocketClientEventListener =
        object : WebSocketListener {
            override fun onError(
                webSocketId: String,
                isSuccess: Boolean,
                dnsLookUpResult: DnsLookUpResult?,
                e: SendbirdException,
            ) {
                if (currentWebSocketId != webSocketId) {
                    AuthLogger.dev("onError() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)")
                    return
                }

                // Errors reported with isSuccess false are dropped here and never reach the state.
                if (isSuccess) {
                    eventExecutor.executeIfEnabled {
                        currentState.get().onWebSocketFailed(this@ConnectionStateManager, dnsLookUpResult, e)
                    }
                }
            }

            override fun onClosed(
                webSocketId: String,
                reconnect: Boolean,
                e: SendbirdException,
                closeCode: Int,
            ) {
                if (currentWebSocketId != webSocketId) {
                    AuthLogger.dev("onClosed() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)")
                    return
                }

                // A close with reconnect false is not forwarded, so the current state is not
                // notified of it.
                if (reconnect) {
                    eventExecutor.executeIfEnabled {
                        currentState.get().onWebSocketClosed(this@ConnectionStateManager, closeCode)
                    }
                }
            }

            override fun onOpened(
                webSocketId: String,
                dnsLookUpResult: DnsLookUpResult?,
            ) {
                if (currentWebSocketId != webSocketId) {
                    AuthLogger
                        .dev("onOpened() discarded because webSocketId is different. (current: $currentWebSocketId, triggered: $webSocketId)")
                    return
                }
                eventExecutor.executeIfEnabled {
                    currentState.get().onWebSocketOpened(this@ConnectionStateManager, dnsLookUpResult)
                }
            }

            // Payloads are not handled by the connection state machine.
            override fun onMessage(
                webSocketId: String,
                payload: String,
            ) {
            }
        }

    init {
        wsClient.addListener(webSocketClientEventListener)
    }

    /**
     * Only queues the request; the state that is current when the task runs decides whether to
     * open a socket and when to call handler.
     */
    @Synchronized
    internal fun connect(
        connectId: String,
        handler: (user: AuthUser?, e: SendbirdException?) -> Unit = { _, _ -> },
    ) {
        eventExecutor.executeIfEnabled {
            val currentState = currentState.get()

            AuthLogger.dev("[$connectId] CSM.connect() called. currentState=$currentState")

            currentState.connect(this, handler)
        }
    }

    /**
     * The listener is detached before disconnect is requested, so callbacks produced by that close
     * are not delivered to this manager.
     */
    fun destroy() {
        AuthLogger.dev("ConnectionStateManager destroy called")

        wsClient.removeListener(webSocketClientEventListener)
        wsClient.disconnect()

        // handlerExecutor shuts down behind the queued events, so handlers they still hand over run.
        eventExecutor.executeIfEnabled { handlerExecutor.shutdown() }
        eventExecutor.shutdown()
        stateTimer?.cancel(true)
        stateTimer = null
        backgroundTimer?.cancel(true)
        backgroundTimer = null
    }

    /**
     * Blocks the caller until the state's disconnect has run on the event thread; when
     * submitIfEnabled yields null, the call returns without waiting.
     */
    internal fun disconnect(
        logoutReason: LogoutReason = LogoutReason.NORMAL,
        handler: () -> Unit = {},
    ) {
        eventExecutor.submitIfEnabled {
            val currentState = currentState.get()
            currentState.disconnect(this, logoutReason, handler)
        }?.get()
    }

    /**
     * Waits in the same way as disconnect, but delegates to the state's disconnectWebSocket.
     */
    internal fun disconnectWebSocket(handler: () -> Unit = {}) {
        eventExecutor.submitIfEnabled {
            val currentState = currentState.get()
            currentState.disconnectWebSocket(this, handler)
        }?.get()
    }

    /**
     * Translates a transition into one ConnectionCommand for eventListener, keyed mainly on the
     * destination. For ConnectedState the source also matters: Connecting to Connected sends
     * ConnectedEvent, and Reconnecting to Connected sends ReconnectFailedCommand, both carrying
     * the logi command. Reaching ConnectedState from any other state, or entering a state type not
     * listed here, sends nothing.
     */
    fun dispatchStateChangeEvent(
        currentState: SocketConnectionState,
        destinationState: SocketConnectionState,
    ) {
        val event: ConnectionCommand
        if (destinationState is ConnectingState) {
            event = ConnectCommand(userId, connectionConfig.accessToken)
        } else if (destinationState is ConnectedState) {
            if (currentState is ConnectingState) {
                event = ConnectedEvent(destinationState.logiCommand)
            } else if (currentState is ReconnectingState) {
                event = ReconnectFailedCommand(destinationState.logiCommand)
            } else {
                return
            }
        } else if (destinationState is DelayedConnectionState) {
            event = IdleState
        } else if (destinationState is InternalDisconnectedState) {
            event = EmptyState
        } else if (destinationState is ExternalDisconnectedState) {
            event = ErrorState
        } else if (destinationState is ReconnectingState) {
            event = ReconnectDelayedEvent(destinationState.reconnectInfo)
        } else if (destinationState is LogoutState) {
            event = LogoutCommand(destinationState.logoutReason)
        } else {
            return
        }

        eventListener.onEvent(event)
    }

    fun getCurrentState() = currentState

    override val currentUser: AuthUser get() = context.user

    /**
     * Checks the state at call time to decide whether to queue, then reads the state again when
     * the task runs, since it may have changed in between. A true result only means a reconnect
     * was queued, not that it succeeded.
     */
    fun reconnect(fromPublic: Boolean): Boolean {
        val currentState = currentState.get()

        // A ConnectingState defers to its own allowReconnecting flag, for example false while a
        // connection that must not be interrupted is in progress.
        val reconnectAllowed =
            when (currentState) {
                is ConnectingState -> {
                    currentState.allowReconnecting
                }
                is InitializedState, is LogoutState -> {
                    false
                }
                is ConnectedState, is InternalDisconnectedState, is ExternalDisconnectedState, is ReconnectingState, is DelayedConnectionState -> {
                    true
                }
            }

        AuthLogger.dev("fromPublic: $fromPublic, reconnectAllowed=$reconnectAllowed, currentState=$currentState")

        if (reconnectAllowed) {
            eventExecutor.executeIfEnabled {
                this.currentState.get().reconnect(this, fromPublic)
            }
        } else {
            return false
        }

        return true
    }

    fun onNetworkConnected() {
        eventExecutor.executeIfEnabled {
            currentState.get().onNetworkConnected(this, context.autoReconnect)
        }
    }

    fun onNetworkDisconnected() {
        eventExecutor.executeIfEnabled {
            currentState.get().onNetworkDisconnected(this)
        }
    }

    /**
     * Like reconnect(false), but only when the current state is InternalDisconnectedState; other
     * states are left alone and no result is returned.
     */
    fun reconnectIfDisconnected() {
        AuthLogger.dev("reconnectIfDisconnected() state: ${currentState.get()}")

        if (currentState.get() is InternalDisconnectedState) {
            eventExecutor.executeIfEnabled {
                currentState.get().reconnect(this, false)
            }
        }
    }

    /**
     * Pending writes are flushed only while connected, before the background transition runs.
     */
    fun onEnterBackground() {
        if (currentState.get() is ConnectedState) {
            flush()
        }

        // The background transition runs 500 ms before the configured delay ends.
        val executeTime = context.networkConnection.backgroundDisconnectionDelay - 500L

        // For example, a delay of 3000 ms schedules the transition after 2500 ms, while a delay of
        // 500 ms or less gives a non-positive value and the transition runs immediately.
        if (executeTime > 0L) {
            backgroundTimer =
                DelayedTask(
                    "csm-bcd",
                    max(executeTime, 0L),
                ) {
                    onEnterBackgroundCurrentState()
                }.apply { start() }
        } else {
            onEnterBackgroundCurrentState()
        }
    }

    private fun onEnterBackgroundCurrentState() {
        eventExecutor.executeIfEnabled {
            currentState.get().onEnterBackground(this)
        }
    }

    /**
     * Cancelling the pending background task first stops a transition scheduled by
     * onEnterBackground from firing after the app has returned.
     */
    fun onEnterForeground() {
        backgroundTimer?.cancel(true)
        backgroundTimer = null

        eventExecutor.executeIfEnabled {
            currentState.get().onEnterForeground(this)
        }
    }

    fun onBusyReceived(command: BusyCommand) {
        eventExecutor.executeIfEnabled {
            currentState.get().onBusyReceived(this, command)
        }
    }

    fun onLogiReceived(command: LoginCommand) {
        eventExecutor.executeIfEnabled {
            currentState.get().onLogiReceived(this, command)
        }
    }

    /**
     * The returned future is not awaited, so the caller continues while the state handles the
     * refresh on the event thread.
     */
    fun onSessionRefreshed() {
        eventExecutor.submitIfEnabled {
            currentState.get().onSessionRefreshed(this)
        }
    }

    fun onSessionRefreshError(e: SendbirdException) {
        AuthLogger.error("csm onSessionRefreshError: $e")

        eventExecutor.submitIfEnabled {
            AuthLogger.error("csm onSessionRefreshError submitted")
            val currentState = currentState.get()
            currentState.onSessionRefreshError(this, e)
        }
    }

    override fun isOpen(): Boolean = sessionInterface.isOpen()

    override val isAuthenticated: Boolean get() = userCacheDelegate.isLoggedIn()

    override val sessionConfig: NetworkConfig get() = context.networkConnection

    override val isReconnectScheduled: Boolean get() = context.enabled

    /**
     * Closes the socket directly, without going through the event executor or changing state; any
     * resulting close callback reaches the state through the listener.
     */
    override fun tryDisconnect() {
        AuthLogger.debug("tryDisconnect")
        wsClient.disconnect()
    }

    /**
     * Forwards retryAfter unchanged to every registered connection handler.
     */
    override fun notifyConnectionDelayed(retryAfter: Long) {
        context.connectionHandlerBroadcaster.broadcast { onConnectionDelayed(retryAfter) }
    }

    /**
     * The timeout is queued on the event executor rather than run on the timer thread, so
     * onStateTimedOut is processed in order with all other inputs.
     */
    override fun startStateTimer(delay: Milliseconds) {
        AuthLogger
            .dev("[${currentState.get().stateName}] startStateTimer(delay: $delay)")
        stateTimer?.cancel(true)

        stateTimer =
            DelayedTask("csm-sst", delay.value) {
                eventExecutor.executeIfEnabled {
                    currentState.get().onStateTimedOut(this)
                }
            }.apply { start() }
    }

    override fun notifyReconnectionFailed() {
        context.connectionHandlerBroadcaster.broadcast { onReconnectFailed() }
    }

    /**
     * With a stored session key, the socket is reopened with that key via Either.Right. Without a
     * key, a delayed connection falls back to a full login with user id and token, and any other
     * reconnect fails with error code 800110.
     */
    @Throws(SendbirdException::class)
    override fun tryReconnect(isDelayedConnection: Boolean) {
        val sessionKey = sessionInterface.sessionKey

        AuthLogger.debug("tryReconnect, isDelayedConnection: $isDelayedConnection. hasSessionKey: ${!sessionKey.isNullOrEmpty()}.")

        if (!sessionKey.isNullOrEmpty()) {
            currentWebSocketId = wsClient.sendRequest(Either.Right(sessionKey), connectionConfig.apiHost)
            return
        }

        if (!isDelayedConnection) {
            throw SendbirdException(
                "Can't reconnect() without a session key. Try connect() first.",
                800110,
            )
        } else {
            tryConnect()
        }
    }

    /**
     * Either.Left carries the user id and access token for a fresh login; the returned id becomes
     * the one socket callbacks must match.
     */
    @Throws(SendbirdException::class)
    override fun tryConnect() {
        AuthLogger.debug("tryConnect. wsClient: ${wsClient::class}")
        currentWebSocketId = wsClient.sendRequest(Either.Left(Pair(userId, connectionConfig.accessToken)), connectionConfig.apiHost)
        AuthLogger.dev("tryConnect. currentWebsSocketId: $currentWebSocketId")
    }

    override fun flush() {
        wsClient.flush()
    }

    /**
     * Cancels and forgets the timer so a later startStateTimer starts from a clean slot.
     */
    override fun stopStateTimer() {
        AuthLogger.dev("[${currentState.get().stateName}] stopStateTimer()")
        stateTimer?.cancel(true)
        stateTimer = null
    }

    /**
     * Passes the session from a successful login to userCacheDelegate.
     */
    override fun setListener(command: LoginCommand.LoginSuccess) {
        userCacheDelegate.updateSession(command.session)
    }

    override val lastPongTime: Long get() = context.requestStats.connectionTimeout.plus(context.requestStats.responseTimeout).inMillis()

    override val isPingPending: Boolean get() = context.retryEnabled

    // Moves to the destination unless it has the current state's name; returns whether the state changed.
    override fun changeState(destination: SocketConnectionState): Boolean {
        // Comparing stateName means two state objects that share a name count as the same, so
        // nothing changes even if their data differ.
        val current = currentState.get()
        AuthLogger.debug("changeState(current: $current, destination: $destination)")
        if (current.stateName == destination.stateName) {
            return false
        }
        // The authenticated flag is updated before the swap, so it already reflects the
        // destination while the old state's onDestroy runs.
        context.authenticated = destination is ConnectedState

        // The old state is torn down after the swap, then the new one is created, the event is
        // dispatched and onStateDispatched runs, in that order. For example, Connecting to
        // Connected destroys Connecting, creates Connected, sends ConnectedEvent and then calls
        // Connected.onStateDispatched.
        currentState.getAndSet(destination).onDestroy(this)
        destination.onCreate(this)
        dispatchStateChangeEvent(current, destination)
        destination.onStateDispatched(this)

        return true
    }

    /**
     * Handlers queued here run one after another on a thread separate from state processing.
     */
    override fun runHandler(lambda: () -> Unit) {
        handlerExecutor.execute { lambda() }
    }

    override fun notifyConnected() {
        context.connectionHandlerBroadcaster.broadcast { onConnected(getUserId()) }
    }

    override fun notifyReconnectionStarted() {
        context.connectionHandlerBroadcaster.broadcast { onReconnectStarted() }
    }

    override fun notifyReconnected() {
        context.connectionHandlerBroadcaster.broadcast { onReconnected() }
    }

    /**
     * Only the exception's code reaches the session interface; the message and cause are not
     * passed on.
     */
    override fun onSessionError(e: SendbirdException) {
        sessionInterface.onSessionError(e.code)
    }

    /**
     * Broadcasts the user id this manager was created with, not the current user from context.
     */
    override fun notifyDisconnected() {
        context.connectionHandlerBroadcaster.broadcast { onDisconnected(getUserId()) }
    }
}
