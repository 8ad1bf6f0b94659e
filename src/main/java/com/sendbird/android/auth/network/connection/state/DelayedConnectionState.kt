/*
 * Holds the connection idle for the retry delay a BusyCommand asked for. DelayedData stamps the
 * entry time together with the command, onEnter arms a ConnectTimer for retryAfterSeconds, and the
 * timer callback requests a ReconnectingState marked as delayed. connect() and reconnect() calls
 * made while the timer is still running restart it with the remaining time instead of connecting.
 * Calls made after it has expired proceed at once. Only one timer is kept, because replaceTimer
 * cancels the previous one.
 */
package com.sendbird.android.auth.network.connection.state

import authlog.AuthLogger
import com.sendbird.android.auth.internal.utils.ConnectTimer
import com.sendbird.android.auth.internal.utils.Milliseconds
import com.sendbird.android.auth.network.commands.ws.BusyCommand
import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdException
import delay.DelayedData

/**
 * State when the websocket connect was called before delay time expired
 * its transition is followed by the semantics of connect()
 * State Transition :
 * Delayed        -> InternalDisconnected : when delay expires
 */
internal class DelayedConnectionState(command: BusyCommand) :
    SocketConnectionState {
    /**
     * Captures the wall-clock time at construction, so remainingMillis can later be measured
     * against it.
     */
    private val delayedData = DelayedData(System.currentTimeMillis(), command)
    private var connectTimer: ConnectTimer? = null

    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        startTimer(context, delayedData.retryAfterSeconds.millis)
    }

    /**
     * Moves to InternalDisconnectedState carrying the Busy command, not to ReconnectingState as
     * the timer callback does.
     */
    override fun onDelayExpired(context: ConnectionManager) {
        super.onDelayExpired(context)
        context.isInState(InternalDisconnectedState(null, delayedData.command))
    }

    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        connectTimer?.cancel()
        context.isInState(LogoutState(logoutReason))
        context.runOnConnect {
            handler()
        }
    }

    /**
     * Cancels the timer and passes the Busy command on to InternalDisconnectedState.
     */
    override fun onBackground(context: ConnectionManager) {
        super.onBackground(context)
        context.statCollector.recordBackground()
        connectTimer?.cancel()
        context.isInState(InternalDisconnectedState(null, delayedData.command))
    }

    override fun connect(context: ConnectionManager, handler: (AuthUser?, SendbirdException?) -> Unit) {
        super.connect(context, handler)
        // isExpired() == false is false both when the timer has expired and when no timer exists,
        // so either case falls through to a fresh ConnectingState. Before expiry, the caller gets
        // the current user and an exception built from the remaining delay, and the timer restarts
        // with that remaining value.
        if (connectTimer?.isExpired() == false) {
            val newRetryAfter = delayedData.remainingMillis
            val exception = delayedData.toSendbirdException(newRetryAfter)
            AuthLogger.d("[${stateName()}] connect() called before delay timer expired. newRetryAfter: $newRetryAfter")
            startTimer(context, newRetryAfter)
            context.runOnConnect {
                handler(context.currentUser, exception)
            }
        } else {
            context.isInState(
                ConnectingState(
                    handler, allowReconnecting = true
                )
            )
        }
    }

    /**
     * Cancels any earlier timer first, so at most one pending callback can request
     * ReconnectingState.
     */
    private fun startTimer(context: ConnectionManager, delay: Milliseconds) {
        AuthLogger.dev("startTimer: $delay. current timerExpired=${connectTimer?.isExpired()}")
        replaceTimer(ConnectTimer(delay, {
            context.isInState(ReconnectingState(lazyCallAllowed = true, isDelayed = true))
        }))
        context.setReconnectInterval(delay.toUpperSeconds())
    }

    private fun replaceTimer(timer: ConnectTimer) {
        connectTimer?.cancel()
        connectTimer = timer
    }

    override fun onRelease(context: ConnectionManager) {
        super.onRelease(context)
        connectTimer?.cancel()
    }

    /**
     * Uses the same remaining-time restart as connect() but with no handler. After expiry, or with
     * no timer, it goes straight to a delayed ReconnectingState.
     */
    override fun reconnect(context: ConnectionManager, requestImmediately: Boolean) {
        super.reconnect(context, requestImmediately)
        if (connectTimer?.isExpired() == false) {
            val newRetryAfter = delayedData.remainingMillis
            AuthLogger.d("[${stateName()}] reconnect() called before delay timer expired. newRetryAfter: $newRetryAfter")
            startTimer(context, newRetryAfter)
        } else {
            context.isInState(ReconnectingState(lazyCallAllowed = true, isDelayed = true))
        }
    }

    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnectWebSocket(handler: $handler)")
        connectTimer?.cancel()
        // allowReconnecting = true makes a later immediate reconnect from
        // ExternalDisconnectedState use the delayed ReconnectingState.
        context.isInState(ExternalDisconnectedState(allowReconnecting = true))
        context.runOnConnect {
            handler()
        }
    }

    override fun toString(): String {
        return "${stateName()}(delayedData=$delayedData)"
    }
}
