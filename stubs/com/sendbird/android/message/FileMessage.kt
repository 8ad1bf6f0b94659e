// Stand-in for the Sendbird chat SDK's FileMessage (not served by any registry): a message carrying a file, its name and url.
package com.sendbird.android.message

import com.sendbird.android.user.User

open class FileMessage(
    channelUrl: String,
    val name: String,
    val url: String,
    sender: User?,
    messageId: Long = 0L,
    createdAt: Long = System.currentTimeMillis(),
    val type: String = "",
) : BaseMessage(channelUrl, "", sender, messageId, createdAt)
