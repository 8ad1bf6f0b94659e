package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.f2_2
import kb.b_2

/**
 * Passes the nullable result and the exception directly to the wrapped lambda.
 */
internal class UserResultCallbackAdapter(
    private val callback: (b_2?, SendbirdException?) -> Unit,
) : f2_2 {
    override fun a(result: b_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
