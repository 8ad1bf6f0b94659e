// Stand-in for the Sendbird chat SDK's Emoji (not served by any registry): a reaction key and its image url.
package com.sendbird.android.message

class Emoji(val key: String, val url: String)
