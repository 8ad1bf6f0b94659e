/*
 * Wraps a lambda as a z0_2: each call to a passes the nullable String and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.z0_2

internal class StringResultCallbackAdapter(
    private val callback: (String?, SendbirdException?) -> Unit,
) : z0_2 {
    override fun a(result: String?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
