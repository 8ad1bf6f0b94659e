/*
 * Lets a lambda serve as an EmojiCategoryHandler: each onResult call hands the nullable
 * EmojiCategory and exception to the lambda unchanged, with no checks.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.EmojiCategoryHandler
import com.sendbird.android.message.EmojiCategory

internal class MessageResultCallbackAdapter(
    private val callback: (EmojiCategory?, SendbirdException?) -> Unit,
) : EmojiCategoryHandler {
    override fun onResult(result: EmojiCategory?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
