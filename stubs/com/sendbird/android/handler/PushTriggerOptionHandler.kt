// Stand-in for the Sendbird chat SDK's PushTriggerOptionHandler (not served by any registry): callback with the push trigger option or the error.
package com.sendbird.android.handler

import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException

fun interface PushTriggerOptionHandler {
    fun onResult(pushTriggerOption: SendbirdChat.PushTriggerOption?, e: SendbirdException?)
}
