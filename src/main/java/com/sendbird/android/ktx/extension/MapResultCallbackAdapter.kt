/*
 * Wraps a lambda as an o0_2: each call to a passes the untyped nullable map and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.o0_2

internal class MapResultCallbackAdapter(
    private val callback: (Map<*, *>?, SendbirdException?) -> Unit,
) : o0_2 {
    override fun a(result: Map<*, *>?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
