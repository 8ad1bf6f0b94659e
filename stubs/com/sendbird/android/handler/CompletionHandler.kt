// Stand-in for com.sendbird.android.handler.CompletionHandler (Sendbird Chat SDK v4, not served here).
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface CompletionHandler {
    fun onResult(e: SendbirdException?)
}
