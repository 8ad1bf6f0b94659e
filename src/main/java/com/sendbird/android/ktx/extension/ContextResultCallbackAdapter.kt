/*
 * Wraps a lambda as an x0_2: each call to a passes the nullable c_2 result and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.x0_2
import ai.agent.c_2

internal class ContextResultCallbackAdapter(
    private val callback: (c_2?, SendbirdException?) -> Unit,
) : x0_2 {
    override fun a(result: c_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
