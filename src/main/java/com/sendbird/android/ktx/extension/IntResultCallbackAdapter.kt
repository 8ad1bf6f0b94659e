package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.q_2

/**
 * The Int is always passed, so callers must check the exception first.
 */
internal class IntResultCallbackAdapter(
    private val callback: (Int, SendbirdException?) -> Unit,
) : q_2 {
    override fun a(result: Int, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
