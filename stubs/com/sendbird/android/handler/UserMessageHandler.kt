// Stand-in for the Sendbird chat SDK's UserMessageHandler (not served by any registry): callback with a user message or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.UserMessage

fun interface UserMessageHandler {
    fun onResult(message: UserMessage?, e: SendbirdException?)
}
