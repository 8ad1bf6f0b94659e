// Stand-in for the Sendbird chat SDK's EmojiCategoryHandler (not served by any registry): callback with an emoji category or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.EmojiCategory

fun interface EmojiCategoryHandler {
    fun onResult(emojiCategory: EmojiCategory?, e: SendbirdException?)
}
