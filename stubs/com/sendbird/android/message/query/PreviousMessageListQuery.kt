// Stand-in for the Sendbird chat SDK's PreviousMessageListQuery (not served by any registry): pages back through a channel's history on the chat-server stand-in, each page older than the last; the handler runs on the main thread.
package com.sendbird.android.message.query

import com.sendbird.android.ChatServer
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.BaseMessagesHandler
import com.sendbird.android.params.PreviousMessageListQueryParams

class PreviousMessageListQuery(private val channel: BaseChannel, val params: PreviousMessageListQueryParams) {
    val channelUrl: String get() = channel.url
    private var before = Long.MAX_VALUE

    var hasNext: Boolean = true
        private set

    fun load(handler: BaseMessagesHandler?) =
        ChatServer.async({
            val page = channel.messages("ts=$before&prev=${params.limit}&next=0", false)
            page.firstOrNull()?.let { before = it.createdAt }
            hasNext = page.size >= params.limit
            if (params.reverse) page.reversed() else page
        }) { messages, e -> handler?.onResult(messages, e) }
}
