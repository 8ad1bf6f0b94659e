/*
 * Returns the group channel's message chunk, so callers can pass the lookup as a function.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.message.MessageChunk

internal object InitializeMessageChunkOfChannel : (GroupChannel) -> MessageChunk {
    override fun invoke(it: GroupChannel): MessageChunk = it.messageChunk
}
