// Stand-in for the Sendbird chat SDK's EmojiContainerHandler (not served by any registry): callback with all emoji categories or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.EmojiContainer

fun interface EmojiContainerHandler {
    fun onResult(emojiContainer: EmojiContainer?, e: SendbirdException?)
}
