// Stand-in for the Sendbird chat SDK's BaseMessagesHandler (not served by any registry): callback with a list of messages or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

fun interface BaseMessagesHandler {
    fun onResult(messages: List<@JvmSuppressWildcards BaseMessage>?, e: SendbirdException?)
}
