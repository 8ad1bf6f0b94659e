package com.sendbird.android.ktx.extension

import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.v1

/**
 * Forwards the nullable PushTriggerOption and the exception without mapping it or substituting a
 * default.
 */
internal class PushTriggerOptionResultCallbackAdapter(
    private val callback: (SendbirdChat.PushTriggerOption?, SendbirdException?) -> Unit,
) : v1 {
    override fun a(result: SendbirdChat.PushTriggerOption?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
