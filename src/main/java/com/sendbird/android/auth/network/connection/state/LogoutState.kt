/*
 * LogoutState keeps the LogoutReason given when logout began and calls context.flush on entry. Its
 * bypass cancels reconnects and returns the manager to InitializedState. Later disconnect and
 * disconnectWebSocket calls only log and queue their handler with runOnConnect.
 */
package com.sendbird.android.auth.network.connection.state

import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.auth.network.connection.LogoutReason
import app.authlog.AuthLogger2

/**
 * Because this is a data class, two LogoutState values with the same reason compare equal.
 */
internal data class LogoutState(val reason: LogoutReason) : SocketConnectionState {
    override fun onEnter(context: ConnectionManager) {
        super.onEnter(context)
        context.flush()
    }

    override fun bypass(context: ConnectionManager) {
        super.bypass(context)
        context.cancelReconnect()
        context.isInState(InitializedState)
    }

    /**
     * The logoutReason given here is only logged; the state keeps the reason it was built with.
     */
    override fun disconnect(context: ConnectionManager, logoutReason: LogoutReason, handler: () -> Unit) {
        AuthLogger2.v("[${tag()}] disconnect(reason: $logoutReason, handler: $handler)")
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
}
