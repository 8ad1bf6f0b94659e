/*
 * Drives one connection attempt. On entry it opens the socket, records the start and sends login,
 * then waits for socket, login, busy, timeout and lifecycle callbacks from ConnectionManager. Each
 * caller of connect() in this state is queued in connectHandlers, and each outcome passes that
 * list to flush with the logged-in user, the cached current user, or null plus an exception. Busy
 * replies go through handleConnectFailure, and other failures go through logoutOrGetUserFromCache,
 * which picks the next state. shouldCallReconnectEvent can only be set when allowReconnecting is
 * true, and it decides whether a reconnect or pause follows this attempt.
 */
package com.sendbird.android.auth.network.connection.state

import authlog.AuthLogger
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.DnsLookUpResult
import com.sendbird.android.auth.network.commands.ws.BusyCommand
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.network.connection.flush
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdConnectionCanceledException
import com.sendbird.android.exception.SendbirdConnectionClosedAfterDnsException
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdException
import errors.ErrorCodes

/**
 * State when connecting to WebSocket w/ session
 *
 * State Transition :
 * Connecting     -> InternalDisconnected : When 'Busy' exception is received
 * Connecting     -> LoggedOut            : If LOGI error is received while connecting
 * Connecting     -> Connected            : Successful connection
 */
internal class ConnectingState(
    handler: ((AuthUser?, SendbirdException?) -> Unit)?,
    val allowReconnecting: Boolean
) : SocketConnectionState {
    /**
     * Set only when allowReconnecting is true, by onNetworkChanged, onRetryScheduled or reconnect.
     * It is read after login success (pause), after disconnect and disconnectWebSocket
     * (reconnect), and when choosing a fallback state.
     */
    private var shouldCallReconnectEvent = false
    /**
     * Starts with the constructor handler if it is non-null. connect() appends more, so a handler
     * added twice stays in the list twice and is passed to every flush.
     */
    private val connectHandlers =
        (listOfNotNull(handler)).toMutableList<(AuthUser?, SendbirdException?) -> Unit>()

    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        // A SendbirdException from the socket connect, the stat record or login ends the attempt
        // at once, and the ping interval below is then never set.
        try {
            val fd = context.socket.connect()
            context.statCollector.recordConnectStart(fd, packetRetry = false)
            context.login()
        } catch (e: SendbirdException) {
            logoutOrGetUserFromCache(context, LogoutReason.LOGI_EXCEPTION, e)
            return
        }

        // Reached only if connect and login did not throw. The ping interval is seeded with
        // context.lastPongTime.
        AuthLogger.i(PredefinedTag.CONNECTION, "connect timer start(delay: ${context.lastPongTime})")
        context.setPingInterval(context.lastPongTime)
    }

    override fun onWebSocketFailed(
        context: ConnectionManager,
        result: DnsLookUpResult?,
        e: SendbirdException
    ) {
        super.onWebSocketFailed(context, result, e)
        // The exception type depends on the DNS result. FAILED_AFTER_FALLBACK_DNS yields
        // SendbirdConnectionClosedAfterDnsException, and any other result, including null, yields
        // SendbirdConnectionClosedException. Both embed the original error text.
        logoutOrGetUserFromCache(
            context, LogoutReason.WEB_SOCKET_NOT_CONNECTED,
            when (result) {
                DnsLookUpResult.FAILED_AFTER_FALLBACK_DNS ->
                    SendbirdConnectionClosedAfterDnsException(
                        "onWebSocketFailedUnexpectedly() called when in ConnectingState by '$e'"
                    )
                else ->
                    SendbirdConnectionClosedException(
                        "onWebSocketFailedUnexpectedly() called when in ConnectingState by '$e'"
                    )
            }
        )
    }

    /**
     * Handles a Busy reply. The converted exception is recorded, and handlers get the cached user
     * only if canUseCachedUser allows it, otherwise null. In both cases the next state is
     * InternalDisconnectedState wrapping a DelayedConnectionState built from the same command, so
     * the server's retry delay is carried forward.
     */
    private fun handleConnectFailure(
        context: ConnectionManager,
        command: BusyCommand
    ) {
        val e = command.toSendbirdException()

        context.statCollector.recordError(e)

        if (canUseCachedUser(context, e)) {
            flush(connectHandlers, context, context.currentUser, e)
            AuthLogger.d("change to BusyState. fetched user from cache")
        } else {
            flush(
                connectHandlers,
                context,
                null,
                e
            )
        }

        context.isInState(InternalDisconnectedState(DelayedConnectionState(command)))
    }

    override fun onDnsResult(context: ConnectionManager, result: DnsLookUpResult?) {
        super.onDnsResult(context, result)
        context.statCollector.recordDnsResult(result)
    }

    /**
     * Requests LogoutState before flushing, so handlers receive a cancel exception with no user. A
     * reconnect follows only if a network change, retry or reconnect() set the flag, and the
     * caller's handler is queued through runOnConnect rather than called directly.
     */
    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        val exception = SendbirdConnectionCanceledException("disconnect() called when in ConnectingState.")
        context.isInState(LogoutState(logoutReason))
        flush(
            connectHandlers,
            context,
            null,
            exception
        )
        if (shouldCallReconnectEvent) {
            context.reconnect()
        }
        context.runOnConnect {
            handler()
        }
    }

    override fun onBusy(context: ConnectionManager, command: BusyCommand) {
        super.onBusy(context, command)
        handleConnectFailure(context, command)
    }

    /**
     * Passes stayDisconnected, so neither fallback branch in logoutOrGetUserFromCache builds a
     * ReconnectingState.
     */
    override fun onBackground(context: ConnectionManager) {
        super.onBackground(context)
        context.statCollector.recordBackground()
        logoutOrGetUserFromCache(
            context, LogoutReason.NORMAL,
            SendbirdConnectionCanceledException("Moved to background when in ConnectingState."),
            stayDisconnected = true
        )
    }

    override fun onNetworkChanged(context: ConnectionManager, isForced: Boolean) {
        super.onNetworkChanged(context, isForced)
        if (allowReconnecting) {
            shouldCallReconnectEvent = true
        }
    }

    /**
     * Only LoginSuccess and LoginFailure are acted on. Any other LoginCommand subtype is only
     * recorded.
     */
    override fun onLoginResult(context: ConnectionManager, command: LoginCommand) {
        super.onLoginResult(context, command)
        context.statCollector.recordLoginResult(command)
        if (command is LoginCommand.LoginSuccess) {
            // ConnectedState is requested first. Handlers are then flushed with the server's user
            // and no error, and a ping follows.
            context.isInState(
                ConnectedState(command)
            )
            flush(
                connectHandlers,
                context, command.user, null
            )
            context.ping()

            // A network change, retry or reconnect() that happened during the attempt makes the
            // new connection pause right away.
            if (shouldCallReconnectEvent) {
                context.pause()
            }
        } else if (command is LoginCommand.LoginFailure) {
            logoutOrGetUserFromCache(
                context, LogoutReason.LOGI_EXCEPTION,
                command.exception
            )
        }
    }

    override fun onClosed(context: ConnectionManager, code: Int) {
        super.onClosed(context, code)
        logoutOrGetUserFromCache(
            context, LogoutReason.WEB_SOCKET_NOT_CONNECTED,
            SendbirdConnectionClosedException("onWebSocketClosedUnexpectedly() called when in ConnectingState.")
        )
    }

    override fun onTimeout(context: ConnectionManager) {
        super.onTimeout(context)
        // A timeout is reported with a fixed code and treated as a login error.
        val exception = SendbirdException("WebSocket Connection failure [TIMEOUT]", 800190)

        logoutOrGetUserFromCache(
            context, LogoutReason.LOGI_EXCEPTION,
            exception
        )
    }

    /**
     * Does not start another attempt. The handler only waits for the outcome of the current one.
     */
    override fun connect(context: ConnectionManager, handler: (AuthUser?, SendbirdException?) -> Unit) {
        super.connect(context, handler)
        connectHandlers.add(handler)
    }

    /**
     * Central failure path. With a usable cached user, handlers get context.currentUser plus the
     * error and a ping is sent. The state then becomes ExternalDisconnectedState for
     * EXTERNAL_DISCONNECT, or else InternalDisconnectedState with a lazy ReconnectingState unless
     * stayDisconnected is set. Without a cached user, the state is chosen first and handlers are
     * flushed afterwards with null.
     */
    private fun logoutOrGetUserFromCache(
        context: ConnectionManager,
        logoutReason: LogoutReason,
        e: SendbirdException,
        stayDisconnected: Boolean = false
    ) {
        AuthLogger.d("logoutOrGetUserFromCache. logoutReason: $logoutReason, exception: $e, stayDisconnected: $stayDisconnected")
        context.statCollector.recordError(e)

        if (canUseCachedUser(context, e)) {
            flush(connectHandlers, context, context.currentUser, e)

            context.ping()

            AuthLogger.d("logoutOrGetUserFromCache. fetched user from cache")
            context.isInState(
                when (logoutReason) {
                    LogoutReason.EXTERNAL_DISCONNECT -> ExternalDisconnectedState()
                    else ->
                        InternalDisconnectedState(
                            if (!stayDisconnected) ReconnectingState(
                                lazyCallAllowed = true
                            ) else null
                        )
                }
            )
            return
        }
        AuthLogger.d("logoutOrGetUserFromCache. errorCode: ${e.code}, hasSessionKey: ${context.isOpen()}, shouldCallReconnectEvent: $shouldCallReconnectEvent")
        // Order matters. A clear-user-data code logs out even when context.isOpen() is true.
        // Otherwise an open context keeps a disconnected state, and a closed one logs out. For
        // example, onClosed with a non-clearing code, isOpen true and the flag false ends in
        // InternalDisconnectedState(null).
        context.isInState(when {
            ErrorCodes.isClearUserDataErrorCode(e.code) -> LogoutState(logoutReason)
            context.isOpen() -> {
                when (logoutReason) {
                    LogoutReason.EXTERNAL_DISCONNECT -> ExternalDisconnectedState()
                    else ->
                        InternalDisconnectedState(
                            if (!stayDisconnected && shouldCallReconnectEvent) ReconnectingState(
                                lazyCallAllowed = true
                            ) else null
                        )
                }
            }
            else -> LogoutState(logoutReason)
        })

        flush(
            connectHandlers,
            context,
            null, e
        )
    }

    /**
     * All three checks must pass: a reconnect is scheduled, the code is not a clear-user-data
     * code, and the context reports being authenticated. The first failing check returns false.
     */
    private fun canUseCachedUser(context: ConnectionManager, e: SendbirdException): Boolean {
        if (!context.isReconnectScheduled()) {
            return false
        }
        if (ErrorCodes.isClearUserDataErrorCode(e.code)) {
            return false
        }
        return context.isAuthenticated()
    }

    override fun onRetryScheduled(context: ConnectionManager) {
        super.onRetryScheduled(context)
        if (allowReconnecting) {
            shouldCallReconnectEvent = true
        }
    }

    override fun onRelease(context: ConnectionManager) {
        super.onRelease(context)
        context.release()
    }

    /**
     * When allowed, marks that a reconnect should follow and clears the session while the attempt
     * is still running.
     */
    override fun reconnect(context: ConnectionManager, requestImmediately: Boolean) {
        super.reconnect(context, requestImmediately)
        if (allowReconnecting) {
            shouldCallReconnectEvent = true
            context.clearSession()
        }
    }

    /**
     * Unlike disconnect, this goes through logoutOrGetUserFromCache with EXTERNAL_DISCONNECT. A
     * cached user may still be delivered, and an open context or usable cache leads to
     * ExternalDisconnectedState rather than LogoutState.
     */
    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnectWebSocket(handler: $handler)")

        logoutOrGetUserFromCache(
            context, LogoutReason.EXTERNAL_DISCONNECT,
            SendbirdConnectionCanceledException("disconnectWebSocket() called when in ConnectingState.")
        )
        if (shouldCallReconnectEvent) {
            context.reconnect()
        }
        context.runOnConnect {
            handler()
        }
    }

    override fun toString(): String {
        return "${stateName()}(handlerSize=${connectHandlers.size},allowReconnecting=$allowReconnecting)"
    }
}
