/*
 * InternalDisconnectedState is a ConnectionManager state that picks the next state from caller
 * actions and from timeouts, passing each new state to context.isInState. Caller actions hand off
 * to ConnectingState with reconnecting allowed, to ReconnectingState, to LogoutState or to
 * ExternalDisconnectedState. Ping and reconnect timeouts lead to DelayedConnectionState while the
 * optional delayedData is unexpired, and to ReconnectingState otherwise. bypass goes straight to
 * bypassState when one was given.
 */
package com.sendbird.android.auth.network.connection.state

import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import gb.DelayedData
import app.authlog.AuthLogger2

internal class InternalDisconnectedState(
    private val bypassState: SocketConnectionState?,
    private val delayedData: DelayedData? = null,
) : SocketConnectionState {

    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        context.flush()
    }

    override fun onExit(context: ConnectionManager) {
        super.onExit(context)
        context.statCollector.record()
    }

    override fun connect(context: ConnectionManager, handler: (User?, Exception?) -> Unit) {
        super.connect(context, handler)
        context.isInState(ConnectingState(handler = handler, allowReconnecting = true))
    }

    override fun reconnect(context: ConnectionManager, forced: Boolean) {
        super.reconnect(context, forced)
        context.isInState(ReconnectingState(lazyCallAllowed = true))
    }

    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger2.v("[${tag()}] disconnect(reason: $logoutReason, handler: $handler)")
        // The logout state is requested first, and only then is the handler queued with
        // runOnConnect rather than called inline.
        context.isInState(LogoutState(logoutReason))
        context.runOnConnect {
            handler()
        }
    }

    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger2.v("[${tag()}] disconnectWebSocket(handler: $handler)")
        // allowReconnecting is true whenever delayedData was supplied, even if it has
        // already expired.
        context.isInState(ExternalDisconnectedState(allowReconnecting = delayedData != null))
        context.runOnConnect {
            handler()
        }
    }

    override fun bypass(context: ConnectionManager) {
        super.bypass(context)
        // When bypassState is null, bypass does nothing beyond the base call.
        bypassState?.let {
            AuthLogger2.dev("Bypassing InternalDisconnectedState to $bypassState")
            context.isInState(it)
        }
    }

    override fun onPingTimeout(context: ConnectionManager, fromTimeout: Boolean) {
        super.onPingTimeout(context, fromTimeout)
        // The call acts only on a real timeout while a ping is still pending; any other call stops
        // after the base handling.
        if (fromTimeout && context.isPingPending) {
            AuthLogger2.dev("delayedData: $delayedData, expired: ${delayedData?.isExpired()}")
            // Unexpired delayedData leads to DelayedConnectionState, expired delayedData gives
            // ReconnectingState with isDelayed true, and no delayedData gives isDelayed false.
            if (delayedData != null && !delayedData.isExpired()) {
                moveToDelayedState(context, delayedData)
            } else {
                // isDelayed is true here exactly when delayedData exists but has expired.
                context.isInState(ReconnectingState(lazyCallAllowed = false, isDelayed = delayedData != null))
            }
        }
    }

    override fun onReconnectTimeout(context: ConnectionManager) {
        super.onReconnectTimeout(context)
        AuthLogger2.dev("delayedData: $delayedData, expired: ${delayedData?.isExpired()}")
        if (delayedData != null && !delayedData.isExpired()) {
            moveToDelayedState(context, delayedData)
        } else {
            // Unlike the ping-timeout branch, this one allows lazy calls, and isDelayed follows
            // the same rule.
            context.isInState(ReconnectingState(lazyCallAllowed = true, isDelayed = delayedData != null))
        }
    }

    private fun moveToDelayedState(context: ConnectionManager, data: DelayedData) {
        // The wait passed on is whatever getDelayMillis returns at the moment of the timeout.
        context.isInState(DelayedConnectionState(data.getDelayMillis()))
    }

    override fun toString() = "InternalDisconnectedState(bypass=$bypassState)"
}
