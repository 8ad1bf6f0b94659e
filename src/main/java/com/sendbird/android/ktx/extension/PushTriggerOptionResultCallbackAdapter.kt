/*
 * Lets a Kotlin lambda serve as a PushTriggerOptionHandler: each onResult call hands the trigger
 * option and exception, either possibly null, to the lambda unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.PushTriggerOptionHandler

internal class PushTriggerOptionResultCallbackAdapter(
    private val callback: (SendbirdChat.PushTriggerOption?, SendbirdException?) -> Unit,
) : PushTriggerOptionHandler {
    override fun onResult(result: SendbirdChat.PushTriggerOption?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
