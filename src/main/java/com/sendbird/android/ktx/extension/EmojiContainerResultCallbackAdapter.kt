/*
 * Lets a Kotlin lambda serve as an EmojiContainerHandler: each onResult call hands the container
 * and exception, either possibly null, to the lambda unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.EmojiContainerHandler
import com.sendbird.android.message.EmojiContainer

internal class EmojiContainerResultCallbackAdapter(
    private val callback: (EmojiContainer?, SendbirdException?) -> Unit,
) : EmojiContainerHandler {
    override fun onResult(result: EmojiContainer?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
