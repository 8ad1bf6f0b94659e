/*
 * Bundles updated messages and deleted message IDs with a hasMore flag and a token.
 */
package app.sync.result

import com.sendbird.android.message.BaseMessage

public data class MessageChangeLogsResult(
    val updatedMessages:List<BaseMessage>,
    val deletedMessageIds: List<Long>,
    val hasMore: Boolean,
    val token: String
)
