// Stand-in for the Sendbird chat SDK's UserMessage (not served by any registry): a text message.
package com.sendbird.android.message

import com.sendbird.android.user.User

open class UserMessage(
    channelUrl: String,
    message: String,
    sender: User?,
    messageId: Long = 0L,
    createdAt: Long = System.currentTimeMillis(),
) : BaseMessage(channelUrl, message, sender, messageId, createdAt)
