/*
 * Lets a lambda serve as a CountHandler: each onResult passes the Int count and nullable exception
 * through unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.CountHandler

internal class IntResultCallbackAdapter(
    private val callback: (Int, SendbirdException?) -> Unit,
) : CountHandler {
    override fun onResult(result: Int, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
