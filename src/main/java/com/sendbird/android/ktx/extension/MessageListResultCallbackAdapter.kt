/*
 * Lets a lambda serve as an EmojiHandler: each onResult call hands the nullable Emoji and
 * exception to the lambda unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.EmojiHandler
import com.sendbird.android.message.Emoji

internal class MessageListResultCallbackAdapter(
    private val callback: (Emoji?, SendbirdException?) -> Unit,
) : EmojiHandler {
    override fun onResult(result: Emoji?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
