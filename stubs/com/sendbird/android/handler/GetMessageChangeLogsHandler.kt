// Stand-in for the Sendbird chat SDK's GetMessageChangeLogsHandler (not served by any registry): callback with updated messages and deleted message ids since a point or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

fun interface GetMessageChangeLogsHandler {
    fun onResult(updatedMessages: List<BaseMessage>?, deletedMessageIds: List<Long>?, hasMore: Boolean, token: String?, e: SendbirdException?)
}
