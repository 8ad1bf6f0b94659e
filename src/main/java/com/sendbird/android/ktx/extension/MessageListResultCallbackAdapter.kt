package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.u_2
import com.sendbird.android.message.j_2

/**
 * There is no thread switch: the lambda runs on whichever thread calls a.
 */
internal class MessageListResultCallbackAdapter(
    private val callback: (j_2?, SendbirdException?) -> Unit,
) : u_2 {
    override fun a(result: j_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
