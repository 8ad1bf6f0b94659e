/*
 * Runs one scheduled reconnect attempt on a java.util.Timer thread for a ReconnectingState. It
 * records the start with the stats collector, then asks the ConnectionManager to connect again,
 * passing on the state's delayed flag.
 */
package com.sendbird.android.auth.network.connection.state

import authlog.AuthLogger
import com.sendbird.android.auth.network.connection.ConnectionManager
import com.sendbird.android.exception.SendbirdException
import java.util.TimerTask

/**
 * The delay value is only logged here; the waiting itself is done by the Timer that schedules this
 * task.
 */
internal class ReconnectTask(
    private val delay: Float,
    private val context: ConnectionManager,
    private val state: ReconnectingState
) : TimerTask() {

    override fun run() {
        try {
            AuthLogger.d("scheduled tryReconnect after $delay ms")
            context.statCollector.onReconnectStarted(
                host = context.socket.currentHost(),
                isDelayed = state.isDelayed
            )
            context.tryConnect(isDelayed = state.isDelayed)
        } catch (e: SendbirdException) {
            // A thrown SendbirdException passes PlainStop, so the failure ends retrying at once
            // instead of counting toward the retry limit.
            state.onConnectionFailed(context, e, ReconnectingState.StopReason.PlainStop)
        }
    }
}
