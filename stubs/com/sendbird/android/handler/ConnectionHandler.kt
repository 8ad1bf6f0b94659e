// Stand-in for the Sendbird chat SDK's ConnectionHandler (not served by any registry): connection, delay and reconnection events.
package com.sendbird.android.handler

interface ConnectionHandler {
    fun onConnected(userId: String)
    fun onDisconnected(userId: String)
    fun onReconnectStarted()
    fun onReconnectSucceeded()
    fun onReconnectFailed()
    fun onConnectionDelayed(retryAfter: Long) {}
}
