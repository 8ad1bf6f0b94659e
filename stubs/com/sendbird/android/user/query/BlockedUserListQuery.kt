// Stand-in for the Sendbird chat SDK's BlockedUserListQuery (not served by any registry): the users the current user blocked, as the chat-server stand-in keeps them (one page); the handler runs on the main thread.
package com.sendbird.android.user.query

import com.sendbird.android.ChatServer
import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.params.BlockedUserListQueryParams

class BlockedUserListQuery(val params: BlockedUserListQueryParams) {
    fun next(handler: UsersHandler?) =
        ChatServer.async({
            ChatServer.call("GET", "blocks").asJsonArray.map { ChatServer.userFromJson(it.asJsonObject) }
                .filter { params.userIdsFilter?.contains(it.userId) ?: true }
        }) { users, e -> handler?.onResult(users, e) }
}
