/*
 * Adapts a ConnectionHandler to the ConnectionListener interface so it can be registered wherever
 * a listener is expected. Each of the six callbacks hands the handler and a lambda to
 * runOnThreadOption, and that lambda calls the handler method of the same name. Arguments such as
 * the user ID and the retry delay pass through unchanged.
 */
package com.sendbird.android.handler

import com.sendbird.android.internal.utils.runOnThreadOption
import sendbird.listeners.ConnectionListener

/**
 * Wraps this handler in a [ConnectionListener] that forwards every connection event
 * to it through [runOnThreadOption].
 */
internal fun ConnectionHandler.toAuthConnectionHandler() =
    object : ConnectionListener {
        override fun onReconnectStarted() = runOnThreadOption(this@toAuthConnectionHandler) { it.onReconnectStarted() }
        override fun onReconnectFailed() = runOnThreadOption(this@toAuthConnectionHandler) { it.onReconnectFailed() }
        override fun onConnectionDelayed(retryAfter: Long) = runOnThreadOption(this@toAuthConnectionHandler) { it.onConnectionDelayed(retryAfter) }
        override fun onDisconnected(userId: String) = runOnThreadOption(this@toAuthConnectionHandler) { it.onDisconnected(userId) }
        override fun onReconnectSucceeded() = runOnThreadOption(this@toAuthConnectionHandler) { it.onReconnectSucceeded() }
        override fun onConnected(userId: String) = runOnThreadOption(this@toAuthConnectionHandler) { it.onConnected(userId) }
    }
