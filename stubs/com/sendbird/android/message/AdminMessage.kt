// Stand-in for the Sendbird chat SDK's AdminMessage (not served by any registry): a message sent by the application, with no sender.
package com.sendbird.android.message

open class AdminMessage(
    channelUrl: String,
    message: String,
    messageId: Long = 0L,
    createdAt: Long = System.currentTimeMillis(),
) : BaseMessage(channelUrl, message, null, messageId, createdAt)
