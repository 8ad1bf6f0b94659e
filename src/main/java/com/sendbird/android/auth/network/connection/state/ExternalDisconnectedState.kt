/*
 * Idle state after a local websocket close. Entering it calls context.flush(), and it stays put
 * until a call moves it on. connect() starts a new ConnectingState and disconnect() logs out.
 * reconnect() acts only when requestImmediately is true, and allowReconnecting is used only as the
 * isDelayed flag it passes on.
 */
package com.sendbird.android.auth.network.connection.state

import authlog.AuthLogger
import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdException

/**
 * State when the websocket is gracefully closed locally
 * If reconnect() is called, the ReconnectingState will be triggered, rather than implicitly;
 */
internal class ExternalDisconnectedState(
    private val allowReconnecting: Boolean = false
) : SocketConnectionState {
    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        context.flush()
    }

    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnect(reason: $logoutReason, handler: $handler)")
        context.isInState(LogoutState(logoutReason))
        context.runOnConnect {
            handler()
        }
    }

    override fun connect(context: ConnectionManager, handler: (AuthUser?, SendbirdException?) -> Unit) {
        super.connect(context, handler)
        // A new attempt always allows reconnecting, whatever value allowReconnecting holds here.
        context.isInState(
            ConnectingState(
            handler, allowReconnecting = true
        )
        )
    }

    override fun reconnect(context: ConnectionManager, requestImmediately: Boolean) {
        super.reconnect(context, requestImmediately)
        if (requestImmediately) {
            // The flag is true only when entered from a delayed connection.
            context.isInState(ReconnectingState(lazyCallAllowed = true, isDelayed = allowReconnecting))
        }
    }

    /**
     * The socket is already closed, so this only queues the handler through runOnConnect.
     */
    override fun disconnectWebSocket(context: ConnectionManager, handler: () -> Unit) {
        AuthLogger.v("[${stateName()}] disconnectWebSocket(handler: $handler)")
        context.runOnConnect {
            handler()
        }
    }
}
