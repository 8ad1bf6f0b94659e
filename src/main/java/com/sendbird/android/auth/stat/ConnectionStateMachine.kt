/*
 * Runs a connection-lifecycle state machine that forwards stats to a manager. Each synchronized
 * StatCollector callback asks the current ConnectionState for its successor and installs it
 * through changeState, which runs onEnter with this machine. Events that don't fit the current
 * state are either ignored or reset the machine to idle, depending on the callback.
 */
package com.sendbird.android.auth.stat

import authlog.AuthLogger
import com.sendbird.android.auth.network.DnsLookUpResult
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.exception.SendbirdException

class ConnectionStateMachine(
    private val statsCollectorManager: StatCollectorManager,
) : StatCollector {
    /**
     * Replaced only inside changeState.
     */
    private var state: ConnectionState = ConnectionState.IdleState()

    /**
     * The state is assigned before onEnter so that callbacks from onEnter see it; reentrant
     * locking lets such same-thread callbacks proceed.
     */
    @Synchronized
    private fun changeState(newState: ConnectionState) {
        AuthLogger.d(
            "changeState ${this.state::class.simpleName} -> ${newState::class.simpleName}"
        )
        this.state = newState
        newState.onEnter(this)
    }

    /**
     * Records a session_expired disconnect stat with code 400309; the state is left unchanged.
     */
    @Synchronized
    override fun start() {
        AuthLogger.d("onSessionRefreshed")
        // Connection Close
        recordCollectorEvent(
            WebSocketDisconnectedStat(
                errorCode = 400309,
                errorDescription = "session_expired"
            )
        )
    }

    @Synchronized
    override fun stop() {
        AuthLogger.d("onEnterBackground")
        changeState(ConnectionState.IdleState())
    }

    /**
     * Only an idle machine advances on a connection start; any other state is replaced by a fresh
     * IdleState.
     */
    @Synchronized
    override fun recordEvent(hostUrl: String, delayed: Boolean) {
        AuthLogger.d("onWebSocketConnectionStarted(delayed: $delayed)")
        val nextState = when (val state = this.state) {
            is ConnectionState.IdleState -> state.onConnectionStarted(hostUrl = hostUrl, delayed = delayed)
            else -> ConnectionState.IdleState()
        }

        changeState(nextState)
    }

    /**
     * Only connecting or authenticating states react; otherwise it returns without changing state
     * or rerunning onEnter.
     */
    @Synchronized
    override fun recordError(e: SendbirdException) {
        AuthLogger.d("onConnectionFailed(e: $e)")
        val nextState = when (val state = this@ConnectionStateMachine.state) {
            is ConnectionState.ConnectingState -> state.onConnectionFailed(e)
            is ConnectionState.AuthenticatingState -> state.onConnectionFailed(e)
            else -> return
        }

        changeState(nextState)
    }

    /**
     * Only AuthenticatingState reacts; a LoginFailure is handled as a connection failure carrying
     * the command's exception.
     */
    @Synchronized
    override fun recordCommand(logiEventCommand: LoginCommand) {
        AuthLogger.d("onLogiReceived")
        val nextState = when (val state = this@ConnectionStateMachine.state) {
            is ConnectionState.AuthenticatingState -> {
                when (logiEventCommand) {
                    is LoginCommand.LoginSuccess -> state.onLogiSucceeded()
                    is LoginCommand.LoginFailure -> state.onConnectionFailed(logiEventCommand.exception)
                }
            }
            else -> return
        }

        changeState(nextState)
    }

    /**
     * An idle machine returns early so onEnter isn't rerun; reconnecting and waiting states
     * re-initialize, and others reset to idle.
     */
    @Synchronized
    override fun recordConnect() {
        AuthLogger.d("initializeState")

        val state = this@ConnectionStateMachine.state
        if (state is ConnectionState.IdleState) return

        val nextState = when (state) {
            is ConnectionState.ReconnectingState -> state.initialize()
            is ConnectionState.WaitingState -> state.initialize()
            else -> {
                ConnectionState.IdleState()
            }
        }

        changeState(nextState)
    }

    /**
     * Only ConnectingState advances on a websocket open, passing along a DNS result that may be
     * null; other states reset to idle.
     */
    @Synchronized
    override fun recordDnsLookup(result: DnsLookUpResult?) {
        AuthLogger.d("onWebSocketOpened(dnsLookUpResult: $result)")
        val nextState = when (val state = this@ConnectionStateMachine.state) {
            is ConnectionState.ConnectingState -> state.onWebSocketOpened(result)
            else -> ConnectionState.IdleState()
        }

        changeState(nextState)
    }

    @Synchronized
    override fun reset() {
        AuthLogger.d("onSessionError")
        changeState(ConnectionState.IdleState())
    }

    /**
     * Only DisconnectedState consumes the code and reason; otherwise the call is ignored.
     */
    @Synchronized
    override fun recordStatus(code: Int, reason: String) {
        AuthLogger.d("onDisconnected(code: $code, reason: $reason)")
        val nextState = when (val state = this@ConnectionStateMachine.state) {
            is ConnectionState.DisconnectedState -> state.onDisconnected(code, reason)
            else -> return
        }

        changeState(nextState)
    }

    @Synchronized
    override fun recordCollectorEvent(stat: DefaultStat) {
        statsCollectorManager.append(stat)
    }
}
