// Stand-in for the Sendbird chat SDK's EmojiHandler (not served by any registry): callback with an emoji or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.Emoji

fun interface EmojiHandler {
    fun onResult(emoji: Emoji?, e: SendbirdException?)
}
