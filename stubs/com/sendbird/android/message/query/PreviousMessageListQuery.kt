// Stand-in for the Sendbird chat SDK's PreviousMessageListQuery (not served by any registry): pages back through a channel's history; each page needs the chat server, so load() reports the error.
package com.sendbird.android.message.query

import com.sendbird.android.SendbirdChat
import com.sendbird.android.handler.BaseMessagesHandler
import com.sendbird.android.params.PreviousMessageListQueryParams

class PreviousMessageListQuery(val channelUrl: String, val params: PreviousMessageListQueryParams) {
    fun load(handler: BaseMessagesHandler?) = handler?.onResult(null, SendbirdChat.noServer())
}
