package com.sendbird.android.ktx.extension

import com.sendbird.android.channel.o1_2
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.f1_2

/**
 * The lambda runs synchronously inside a, on the calling thread, with no wrapping.
 */
internal class OpenChannelResultCallbackAdapter(
    private val callback: (o1_2?, SendbirdException?) -> Unit,
) : f1_2 {
    override fun a(result: o1_2?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
