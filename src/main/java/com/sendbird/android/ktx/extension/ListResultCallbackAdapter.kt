/*
 * Wraps a lambda as a y1_2: each call to a passes the untyped nullable list and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.y1_2

internal class ListResultCallbackAdapter(
    private val callback: (List<*>?, SendbirdException?) -> Unit,
) : y1_2 {
    override fun a(result: List<*>?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
