/*
 * Wraps a lambda as an r1_2: each call to a passes the nullable String and exception through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.r1_2

internal class TokenResultCallbackAdapter(
    private val callback: (String?, SendbirdException?) -> Unit,
) : r1_2 {
    override fun a(result: String?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
