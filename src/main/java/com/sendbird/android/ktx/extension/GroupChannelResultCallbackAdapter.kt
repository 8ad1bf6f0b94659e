package com.sendbird.android.ktx.extension

import com.sendbird.android.channel.d1_2
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.i0_2

/**
 * Forwards both arguments unchanged; the types allow both the result and the exception to be null.
 */
internal class GroupChannelResultCallbackAdapter(
    private val callback: (d1_2?, SendbirdException?) -> Unit,
) : i0_2 {
    override fun a(result: d1_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
