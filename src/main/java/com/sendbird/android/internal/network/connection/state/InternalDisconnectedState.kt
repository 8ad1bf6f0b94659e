/*
 * Connection state entered when the connection dropped without a caller asking for it, optionally
 * carrying the error and a reconnect bypass. Unlike ExternalDisconnectedState, it reacts to
 * outside events. A plain reconnect, a move to the foreground or a usable network each lead to
 * ReconnectingState. A bypass triggers reconnection as soon as the state is dispatched. Disconnect
 * requests from the caller lead to ExternalDisconnectedState or LogoutState.
 */
package com.sendbird.android.internal.network.connection.state

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.network.connection.ConnectionContext
import com.sendbird.android.internal.network.connection.LogoutReason
import handler.ConnectOptions
import handler.DisconnectHandler
import log.Logger
import reconnect.ReconnectBypass

internal class InternalDisconnectedState(
    private val reconnectBypass: ReconnectBypass? = null,
    private val cause: SendbirdException? = null
) : ConnectionState {
    override fun onCreate(context: ConnectionContext) {
        super.onCreate(context)
        context.notifyCreated()
    }

    /**
     * Returns the error that led to this state, or null when none was given.
     */
    fun getCause(): SendbirdException? = cause

    override fun reconnect(context: ConnectionContext, forceReconnect: Boolean) {
        super.reconnect(context, forceReconnect)
        context.changeState(ReconnectingState(false))
    }

    override fun connect(context: ConnectionContext, connectOptions: ConnectOptions?) {
        super.connect(context, connectOptions)
        context.changeState(ConnectingState(connectOptions, shouldFlushManagerStores = true))
    }

    override fun onStateDispatched(context: ConnectionContext) {
        super.onStateDispatched(context)
        if (reconnectBypass != null) {
            // With a bypass present, this state is only passed through: the bypass's
            // network-restored and bypass flags go straight into the new ReconnectingState.
            context.changeState(ReconnectingState(reconnectBypass.isNetworkRestored(), reconnectBypass.shouldBypass()))
        }
    }

    override fun onEnterForeground(context: ConnectionContext) {
        super.onEnterForeground(context)
        context.changeState(ReconnectingState(false))
    }

    override fun onNetworkConnected(context: ConnectionContext, isReconnectable: Boolean) {
        super.onNetworkConnected(context, isReconnectable)
        // Both the caller's flag and the context must allow reconnection. If either is false, the
        // state stays disconnected and waits.
        if (isReconnectable && context.isReconnectable()) {
            context.changeState(ReconnectingState(isNetworkRestored = true))
        }
    }

    override fun disconnectWebSocket(context: ConnectionContext, handler: DisconnectHandler?) {
        Logger.v("[${getStateName()}] disconnectWebSocket(handler: $handler)")
        // Dropping the socket turns this internal disconnect into an external one. Later requests
        // are then handled by ExternalDisconnectedState, which reconnects only on a forced
        // request.
        context.changeState(ExternalDisconnectedState)
        context.execute { handler?.onDisconnected() }
    }

    override fun disconnect(context: ConnectionContext, logoutReason: LogoutReason, handler: DisconnectHandler?) {
        Logger.v("[${getStateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        context.changeState(LogoutState(reason = logoutReason))
        context.execute { handler?.onDisconnected() }
    }

    override fun toString(): String {
        return "InternalDisconnectedState(reconnectBypass=$reconnectBypass, cause=$cause)"
    }
}
