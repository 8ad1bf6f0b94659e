package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.t_2
import com.sendbird.android.message.k_2

/**
 * Forwards both values as they are; anything the lambda throws propagates to the caller of a.
 */
internal class MessageResultCallbackAdapter(
    private val callback: (k_2?, SendbirdException?) -> Unit,
) : t_2 {
    override fun a(result: k_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
