/*
 * Wraps a lambda as an f0_2: each call to a passes the nullable Boolean and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.f0_2

internal class BooleanObjectResultCallbackAdapter(
    private val callback: (Boolean?, SendbirdException?) -> Unit,
) : f0_2 {
    override fun a(result: Boolean?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
