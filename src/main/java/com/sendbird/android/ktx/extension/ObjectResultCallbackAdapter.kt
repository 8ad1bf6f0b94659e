/*
 * Wraps a lambda as a t0: each call to a passes the nullable a_2 result and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.t0
import app.metrics.a_2

internal class ObjectResultCallbackAdapter(
    private val callback: (a_2?, SendbirdException?) -> Unit,
) : t0 {
    override fun a(result: a_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
