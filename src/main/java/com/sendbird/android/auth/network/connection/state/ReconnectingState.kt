/*
 * Drives reconnection for a ConnectionManager: entering the state clears the session and schedules
 * a timed attempt, and each failure either schedules the next attempt or, once the retry limit is
 * hit or a stop reason is given, moves to a disconnected or logout state. Callers of connect are
 * queued in connectHandlers and resolved through flush, with the current user or null plus the
 * error. A single Timer per state holds the pending attempt, and every reschedule cancels the
 * previous one. retryCount feeds the retry delay and is reset whenever a fresh round starts, such
 * as connect, reconnect, a network change or a successful connection.
 */
package com.sendbird.android.auth.network.connection.state

import authlog.AuthLogger
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.DnsLookUpResult
import com.sendbird.android.auth.network.commands.ws.BusyCommand
import com.sendbird.android.auth.network.commands.ws.LoginResultCommand
import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.network.connection.flush
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdConnectionCanceledException
import com.sendbird.android.exception.SendbirdConnectionClosedAfterDnsException
import com.sendbird.android.exception.SendbirdConnectionClosedException
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdSessionRevokedException
import errors.ErrorCodes
import java.util.Timer

/**
 * Only toString reads lazyCallAllowed here; isDelayed goes to the stats collector, to tryConnect
 * and to ExternalDisconnectedState.
 */
internal class ReconnectingState(
    val lazyCallAllowed: Boolean,
    val isDelayed: Boolean = false
) : SocketConnectionState {

    /**
     * Failures counted in this round; it sets the next retry delay and is compared with the
     * configured limit.
     */
    internal var retryCount = 0
    /**
     * Holds at most one pending ReconnectTask; null until the first schedule.
     */
    private var reconnectTimer: Timer? = null
    /**
     * Connect callbacks waiting for the outcome of reconnecting; they are handed to flush together
     * with a user or an error.
     */
    internal val connectHandlers = mutableListOf<(AuthUser?, SendbirdException?) -> Unit>()

    /**
     * Chooses the user given to waiting handlers: the current user is kept only if a reconnect is
     * scheduled, the error code is not one that clears user data, and this is not a logout; in
     * every other case the user is null.
     */
    private fun flushUserData(context: ConnectionManager, e: SendbirdException, logout: Boolean) {
        AuthLogger.dev("useCache: ${context.isReconnectScheduled}, currentUser: ${context.currentUser}, exception: $e, logout: $logout")
        if (context.isReconnectScheduled && !ErrorCodes.isClearUserDataErrorCode(e.code) && !logout) {
            flush(
                connectHandlers = connectHandlers,
                context = context,
                user = context.currentUser,
                e = e
            )
        } else {
            flush(
                connectHandlers = connectHandlers,
                context = context,
                user = null,
                e = e
            )
        }
    }

    /**
     * Counts one failure and decides between retrying and stopping. With maxReconnectRetryCount 3,
     * the first two failures give counts 1 and 2 and schedule a retry, and the third gives 3,
     * which meets the limit and stops. A limit of 0 stops on the first failure.
     */
    internal fun onConnectionFailed(
        context: ConnectionManager,
        e: SendbirdException,
        stopReason: StopReason? = null
    ) {
        AuthLogger.dev("onConnectionFailed(stopRetry: $stopReason")
        context.statCollector.onConnectionFailed(e)
        // Connection data is flushed and the known address reset before either branch, so the next
        // attempt starts from scratch.
        context.flush()
        context.resetKnownAddress()
        // -1 means no retry limit
        val maxRetryCount = context.sessionConfig.maxReconnectRetryCount().let { if (it == -1) Int.MAX_VALUE else it }

        // Any non-null stopReason stops at once, whatever the count, and retryCount is incremented
        // even then.
        if (++retryCount >= maxRetryCount || stopReason != null) {
            val isLogout = stopReason is StopReason.LogoutStop
            // The state is switched before the waiting handlers are flushed.
            context.isInState(
                state = if (isLogout) {
                    LogoutState(reason = (stopReason as StopReason.LogoutStop).reason)
                } else {
                    InternalDisconnectedState(null)
                }
            )
            context.onReconnectFailed()
            flushUserData(context, e, isLogout)
        } else {
            // Waiting handlers are resolved on each failed attempt rather than held until the last
            // one, even though retries go on.
            flushUserData(context, e, false)
            scheduleReconnect(context)
        }
    }

    /**
     * The delay comes from retryDelay(retryCount), so each counted failure can change the wait. A
     * fresh Timer is created each time after the old one is cancelled.
     */
    private fun scheduleReconnect(context: ConnectionManager) {
        // skip current tryReconnect and schedule new tryReconnect
        val delay = context.sessionConfig.retryDelay(retryCount)
        AuthLogger.d("tryReconnect delay: $delay, isDelayed: $isDelayed")
        reconnectTimer?.cancel()
        reconnectTimer = Timer().also {
            it.schedule(ReconnectTask(delay, context, this), delay.toLong())
        }
    }

    /**
     * The first attempt is scheduled with the current retryCount, which is 0 for a new instance,
     * and the ping interval is then set from the last pong time.
     */
    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        context.clearSession()
        scheduleReconnect(context)
        AuthLogger.logWithTag(PredefinedTag.CONNECTION, "reconnect timer start(delay: ${context.lastPongTime})")
        context.setPingInterval(context.lastPongTime)
    }

    override fun onWebSocketFailedUnexpectedly(
        context: ConnectionManager,
        result: DnsLookUpResult,
        e: SendbirdException
    ) {
        super.onWebSocketFailedUnexpectedly(context, result, e)
        // A failure after the fallback DNS lookup is reported with a distinct exception type; both
        // kinds count as an ordinary failure with no stop reason.
        onConnectionFailed(
            context = context,
            e = if (result == DnsLookUpResult.FAILED_AFTER_FALLBACK_DNS) {
                SendbirdConnectionClosedAfterDnsException("onWebSocketFailedUnexpectedly() called when in ReconnectingState by '$e'")
            } else {
                SendbirdConnectionClosedException("onWebSocketFailedUnexpectedly() called when in ReconnectingState by '$e'")
            }
        )
    }

    override fun onConnected(context: ConnectionManager) {
        super.onConnected(context)
        context.statCollector.onConnected()
        // Success ends the round: the count is reset and any pending attempt is cancelled.
        retryCount = 0
        reconnectTimer?.cancel()
    }

    override fun onDnsLookUpResult(context: ConnectionManager, result: DnsLookUpResult) {
        super.onDnsLookUpResult(context, result)
        context.statCollector.onDnsLookUpResult(result)
    }

    override fun disconnect(
        context: ConnectionManager,
        logoutReason: LogoutReason,
        handler: () -> Unit
    ) {
        AuthLogger.v("[${stateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        context.flush()
        context.resetKnownAddress()
        // A revoked session goes through onConnectionFailed with LogoutStop, which forces the stop
        // branch, enters LogoutState with this reason and flushes handlers with a null user. Any
        // other reason moves straight to LogoutState.
        if (logoutReason == LogoutReason.SESSION_TOKEN_REVOKED) {
            onConnectionFailed(
                context = context,
                e = SendbirdSessionRevokedException("Revoked when trying to reconnect."),
                stopReason = StopReason.LogoutStop(logoutReason)
            )
        } else {
            context.isInState(LogoutState(reason = logoutReason))
            flushUserData(
                context = context,
                e = SendbirdConnectionCanceledException("disconnect() called when in ReconnectingState."),
                logout = true
            )
        }
        // The given handler is passed to runOnConnect rather than called here.
        context.runOnConnect { handler() }
    }

    override fun onBusy(context: ConnectionManager, command: BusyCommand) {
        super.onBusy(context, command)
        val e = command.toSendbirdException()
        context.statCollector.onConnectionFailed(e)
        // A busy reply does not bump retryCount. Waiting handlers are flushed with the busy error.
        context.isInState(InternalDisconnectedState(bypassState = DelayedConnectionState(command)))
        // The logout flag is false, so the cached user may still be handed out if a reconnect is
        // scheduled.
        flushUserData(context, e, false)
    }

    override fun onMovedToBackground(context: ConnectionManager) {
        super.onMovedToBackground(context)
        AuthLogger.dev("useCache: ${context.isReconnectScheduled}, currentUser: ${context.currentUser}")

        context.statCollector.onMovedToBackground()
        // Moving to the background ends reconnecting without counting a failure.
        context.isInState(InternalDisconnectedState(null))
        flushUserData(
            context = context,
            e = SendbirdConnectionCanceledException("Moved to background when in ReconnectingState."),
            logout = false
        )
    }

    override fun onNetworkChanged(context: ConnectionManager, force: Boolean) {
        super.onNetworkChanged(context, force)
        // A network change restarts the round from count 0 and replaces any pending attempt.
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onLoginResult(context: ConnectionManager, command: LoginResultCommand) {
        super.onLoginResult(context, command)
        context.statCollector.onLoginResult(command)
        when (command) {
            is LoginResultCommand.LoginSuccess -> {
                // On success the state changes to connected, pause is called, and waiting handlers
                // get the logged-in user with no error.
                context.isInState(ConnectedState(command))
                context.pause()
                flush(connectHandlers = connectHandlers, context = context, user = command.user, e = null)
            }
            is LoginResultCommand.LoginFailure -> {
                val error = command.exception
                // Session-related login errors go to the manager's session error handling and are
                // not counted as retries; all other login failures count as one failure.
                if (ErrorCodes.isSessionRelatedError(error.code)) {
                    context.flush()
                    context.resetKnownAddress()
                    context.handleSessionError(error)
                } else {
                    onConnectionFailed(context = context, e = error)
                }
            }
        }
    }

    override fun onWebSocketClosedUnexpectedly(context: ConnectionManager, code: Int) {
        super.onWebSocketClosedUnexpectedly(context, code)
        onConnectionFailed(context, SendbirdConnectionClosedException("onWebSocketClosedUnexpectedly() called when in ReconnectingState."))
    }

    override fun onWebSocketTimeout(context: ConnectionManager) {
        super.onWebSocketTimeout(context)
        onConnectionFailed(context, SendbirdException("WebSocket Connection failure [TIMEOUT]", 800190))
    }

    override fun connect(context: ConnectionManager, handler: (AuthUser?, e: SendbirdException?) -> Unit) {
        super.connect(context, handler)
        connectHandlers.add(handler)
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun onError(context: ConnectionManager, e: SendbirdException) {
        super.onError(context, e)
        // PlainStop ends reconnecting on any reported error, whatever the retry count.
        onConnectionFailed(context, e, StopReason.PlainStop)
    }

    override fun onRelease(context: ConnectionManager) {
        super.onRelease(context)
        // The pending attempt is cancelled so no ReconnectTask fires after release.
        reconnectTimer?.cancel()
        context.resetKnownAddress()
    }

    override fun reconnect(context: ConnectionManager, force: Boolean) {
        super.reconnect(context, force)
        retryCount = 0
        scheduleReconnect(context)
    }

    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnectWebSocket(handler: $handler)")
        // Reconnecting is allowed from the new state only when this state was entered as a delayed
        // one.
        context.isInState(ExternalDisconnectedState(allowReconnecting = isDelayed))
        flushUserData(
            context = context,
            e = SendbirdConnectionCanceledException("disconnectWebSocket() called when in ReconnectingState."),
            logout = false
        )
        context.runOnConnect { handler() }
    }

    override fun toString(): String {
        return "${stateName()}(lazyCallAllowed=$lazyCallAllowed,isDelayed=$isDelayed)"
    }

    /**
     * A non-null StopReason makes onConnectionFailed stop retrying; LogoutStop also carries the
     * reason used to build LogoutState.
     */
    sealed class StopReason {
        object PlainStop : StopReason()
        class LogoutStop(val reason: LogoutReason) : StopReason()
    }
}
