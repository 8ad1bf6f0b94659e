/*
 * Wraps a lambda as a y0_2: each call to a passes the nullable e_2 result and exception straight
 * through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.y0_2
import ai.agent.e_2

internal class ParticipantResultCallbackAdapter(
    private val callback: (e_2?, SendbirdException?) -> Unit,
) : y0_2 {
    override fun a(result: e_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
