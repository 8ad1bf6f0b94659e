/*
 * Keeps a connection checked by pinging on a repeating timer. After start, the first tick always
 * sends a ping; later ticks send one only when no activity was reported within about the ping
 * interval. Each ping arms a pong timer, and onActive cancels it. If the timer fires,
 * onPongTimedOut receives a network exception. stop halts both timers and blocks new pong timers
 * until start is called again.
 */
package com.sendbird.android.auth.network.client

import app.authlog.AuthLogger2
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.DelayedTask
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.commands.ws.PingCommand
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdNetworkException
import java.util.concurrent.atomic.AtomicBoolean

internal class Pinger(
    private val context: SendbirdAuthContext,
    private val pingIntervalMs: Int,
    private val pongTimeoutMs: Int,
    private val send: (PingCommand) -> Unit,
    private val onPongTimedOut: (SendbirdNetworkException) -> Unit
) {
    private var pingTimer: DelayedTask? = null
    private var pongTimer: DelayedTask? = null
    /**
     * Set only by onActive; starting at 0 means the first unforced tick always pings.
     */
    private var lastActiveTime = 0L
    private val forcePingNext = AtomicBoolean(true)
    private val pingRunning = AtomicBoolean(false)

    private fun sendPing(forcedPing: Boolean) {
        // The 500 ms slack lets a tick that arrives slightly early still ping. For example, with
        // an interval of 15000 and last activity 14600 ms ago, diff is 15100, which is at least
        // 15000, so a ping is sent.
        val diff = System.currentTimeMillis() - lastActiveTime + 500
        if (forcedPing || diff >= pingIntervalMs) {
            AuthLogger2.log(PredefinedTag.PINGER, "[Pinger] sendPing(forcedPing: ${forcedPing})")
            val command = PingCommand(context.autoReconnect)

            // A failed send is only logged; the pong timer is still armed, so the failure ends in
            // the timeout callback unless activity arrives.
            try {
                send(command)
            } catch (e: SendbirdException) {
                AuthLogger2.dev("Failed to send ping. e = $e")
            }

            startPongTimer()
        } else {
            AuthLogger2.log(PredefinedTag.PINGER, "-- skip sendPing interval=${pingIntervalMs}, diff=$diff")
        }
    }

    @Synchronized
    private fun startPongTimer() {
        // Stops a tick that is still running after stop from arming a new pong timer.
        if (!pingRunning.get()) {
            AuthLogger2.log(PredefinedTag.PINGER, "++ exit startPongTimer(), PingTimer is not running")
            return
        }
        AuthLogger2.log(PredefinedTag.PINGER, "++ startPongTimer() pongTimer: $pongTimer")
        val timer = DelayedTask("pong", pongTimeoutMs) {
            AuthLogger2.log(PredefinedTag.PINGER, "[Pinger] sendPing timeout")
            onPongTimedOut(SendbirdNetworkException("sendPing timed out."))
        }
        pongTimer = timer
        timer.start()
    }

    @Synchronized
    private fun stopPongTimer() {
        AuthLogger2.log(PredefinedTag.PINGER, "++ stopPongTimer() pongTimer: $pongTimer")
        pongTimer?.cancel(true)
        pongTimer = null
    }

    fun onActive() {
        AuthLogger2.log(PredefinedTag.PINGER, ">> Pinger::onActive()")
        lastActiveTime = System.currentTimeMillis()
        stopPongTimer()
    }

    @Synchronized
    fun start() {
        AuthLogger2.log(PredefinedTag.PINGER, "[Pinger] start()")
        // Resetting the flag makes the first tick after every start send a ping, whatever
        // lastActiveTime is.
        forcePingNext.set(true)
        if (pingTimer != null) {
            pingTimer?.stop()
            stopPongTimer()
        }
        pingRunning.set(true)
        val timer = DelayedTask("c-ping", 0L, pingIntervalMs, true, {
            AuthLogger2.log(PredefinedTag.PINGER, ">> Pinger::onTimeout(timer : $pingTimer)")
            // getAndSet consumes the force flag, so only the first tick after start is forced.
            sendPing(forcePingNext.getAndSet(false))
        })
        pingTimer = timer
        timer.startRepeating()
    }

    @Synchronized
    fun stop() {
        AuthLogger2.log(PredefinedTag.PINGER, "[Pinger] stop ${pingTimer ?: "timer is null"}")
        // Cleared under the same lock that startPongTimer takes, so no pong timer is armed after
        // stop returns.
        pingRunning.set(false)
        pingTimer?.stop()
        stopPongTimer()
    }
}
