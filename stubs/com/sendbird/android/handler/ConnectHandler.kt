// Stand-in for com.sendbird.android.handler.ConnectHandler (Sendbird Chat SDK v4, not served here).
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

fun interface ConnectHandler {
    fun onConnected(user: User?, e: SendbirdException?)
}
