// Stand-in for the Sendbird chat SDK's FeedChannel (not served by any registry): a channel of notification messages.
package com.sendbird.android.channel

open class FeedChannel(url: String, name: String = "") : BaseChannel(url, name)
