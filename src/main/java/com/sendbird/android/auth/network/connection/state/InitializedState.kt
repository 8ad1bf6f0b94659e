/*
 * InitializedState is a stateless singleton state in the ConnectionManager socket state machine.
 * Its connect passes context.isInState a ConnectingState that carries the caller's handler. Its
 * disconnect and disconnectWebSocket only log and queue the completion handler through
 * context.runOnConnect.
 */
package com.sendbird.android.auth.network.connection.state

import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import app.authlog.AuthLogger2

object InitializedState : SocketConnectionState {
    override fun connect(context: ConnectionManager, handler: (User?, Exception?) -> Unit) {
        super.connect(context, handler)
        // allowReconnecting is false here, unlike the same call made from
        // InternalDisconnectedState.
        context.isInState(ConnectingState(handler = handler, allowReconnecting = false))
    }

    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger2.v("[${tag()}] disconnect(handler: $handler)")
        context.runOnConnect {
            handler()
        }
    }

    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger2.v("[${tag()}] disconnectWebSocket(handler: $handler)")
        context.runOnConnect {
            handler()
        }
    }

    override fun toString() = "InitializedState"
}
