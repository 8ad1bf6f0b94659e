/*
 * Wraps a lambda as an f_2: each call to a passes the nullable b_2 result and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.f_2
import ai.agent.b_2

internal class ChannelResultCallbackAdapter(
    private val callback: (b_2?, SendbirdException?) -> Unit,
) : f_2 {
    override fun a(result: b_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
