/*
 * Singleton state for a connection that the caller closed on purpose, so it moves on only when
 * asked to. A disconnect request leads to LogoutState and a connect request leads to a
 * store-flushing ConnectingState. A socket disconnect stays in this state and only notifies the
 * handler through context.execute.
 */
package com.sendbird.android.internal.network.connection.state

import com.sendbird.android.internal.network.connection.ConnectionContext
import com.sendbird.android.internal.network.connection.LogoutReason
import handler.ConnectOptions
import handler.DisconnectHandler
import log.Logger

internal object ExternalDisconnectedState : ConnectionState {
    override fun disconnect(context: ConnectionContext, logoutReason: LogoutReason, handler: DisconnectHandler?) {
        Logger.v("[${getStateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        context.changeState(LogoutState(reason = logoutReason))
        context.execute { handler?.onDisconnected() }
    }

    override fun disconnectWebSocket(context: ConnectionContext, handler: DisconnectHandler?) {
        Logger.v("[${getStateName()}] disconnectWebSocket(handler: $handler)")
        // There is no state change here, because the socket is already down and the handler only
        // needs its callback.
        context.execute { handler?.onDisconnected() }
    }

    override fun reconnect(context: ConnectionContext, forceReconnect: Boolean) {
        super.reconnect(context, forceReconnect)
        // Unlike InternalDisconnectedState, a plain reconnect request is ignored here, and only a
        // forced one starts ReconnectingState.
        if (forceReconnect) context.changeState(ReconnectingState(false))
    }

    override fun connect(context: ConnectionContext, connectOptions: ConnectOptions?) {
        super.connect(context, connectOptions)
        context.changeState(ConnectingState(connectOptions, shouldFlushManagerStores = true))
    }

    override fun onCreate(context: ConnectionContext) {
        super.onCreate(context)
        context.notifyCreated()
    }
}
