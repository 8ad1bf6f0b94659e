// Stand-in for the Sendbird chat SDK's EmojiContainer (not served by any registry): every emoji category of the application.
package com.sendbird.android.message

class EmojiContainer(val emojiHash: String, val emojiCategories: List<EmojiCategory>)
