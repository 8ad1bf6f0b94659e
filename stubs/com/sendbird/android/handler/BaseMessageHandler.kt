// Stand-in for the Sendbird chat SDK's BaseMessageHandler (not served by any registry): callback with a message or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

fun interface BaseMessageHandler {
    fun onResult(message: BaseMessage?, e: SendbirdException?)
}
