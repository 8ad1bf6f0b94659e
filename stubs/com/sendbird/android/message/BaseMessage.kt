// Stand-in for the Sendbird chat SDK's BaseMessage (not served by any registry): the fields of a chat message; a message made here without a server stays pending or failed.
package com.sendbird.android.message

import com.sendbird.android.user.User

abstract class BaseMessage(
    val channelUrl: String,
    val message: String,
    val sender: User?,
    val messageId: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
) {
    var updatedAt: Long = createdAt
    var requestId: String = ""
    var customType: String = ""
    var data: String = ""
    var sendingStatus: SendingStatus = SendingStatus.NONE
    var isOpenChannel: Boolean = false
}
