// Stand-in for com.sendbird.android.handler.DisconnectHandler (Sendbird Chat SDK v4, not served here).
package com.sendbird.android.handler

fun interface DisconnectHandler {
    fun onDisconnected()
}
