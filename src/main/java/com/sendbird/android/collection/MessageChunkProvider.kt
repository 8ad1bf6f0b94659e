package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.message.MessageChunk

/**
 * Lets a channel's message chunk be supplied wherever a (GroupChannel) -> MessageChunk function is
 * expected.
 */
internal object MessageChunkProvider : (GroupChannel) -> MessageChunk {
    override fun invoke(channel: GroupChannel) = channel.messageChunk
}
