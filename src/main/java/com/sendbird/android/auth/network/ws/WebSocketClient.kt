/*
 * Declares a client with connect, disconnect, one-way command sending and a request call that
 * returns a String result.
 */
package com.sendbird.android.auth.network.ws

import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.network.commands.ws.SendCommand
import com.sendbird.android.exception.SendbirdException
import app.listeners.ReferenceStore

internal interface WebSocketClient : ReferenceStore {
    fun connect()
    fun disconnect()
    fun sendCommand(command: SendCommand)

    @Throws(SendbirdException::class)
    fun sendRequest(requestId: Either, reqId: String): String

    /**
     * The four connection states a client reports.
     */
    enum class State {
        IDLE, CLOSED, CONNECTING, CONNECTED
    }
}
