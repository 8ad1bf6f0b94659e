/*
 * Wraps a lambda as an s1_2: each call to a passes the single nullable String and exception
 * straight through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.s1_2

internal class StringListResultCallbackAdapter(
    private val callback: (String?, SendbirdException?) -> Unit,
) : s1_2 {
    override fun a(result: String?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
