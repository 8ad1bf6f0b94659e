package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.message.MessageChunk

internal class HasLatestMessageCheck(private val messageChunk: MessageChunk) : (GroupChannel) -> Boolean {
    override fun invoke(it: GroupChannel): Boolean {
        // With no cache hit info the cursor is Long.MAX_VALUE, so the check is false for any
        // smaller latestTs. Otherwise a latestTs of 1000 against a timestamp of 900 gives true,
        // and against 1200 gives false.
        val latestCursor = it.cacheHitInfo?.timestamp ?: Long.MAX_VALUE
        return messageChunk.latestTs >= latestCursor
    }
}
