// Stand-in for the Sendbird chat SDK's EmojiCategory (not served by any registry): a named group of emojis.
package com.sendbird.android.message

class EmojiCategory(val id: Long, val name: String, val emojis: List<Emoji>)
