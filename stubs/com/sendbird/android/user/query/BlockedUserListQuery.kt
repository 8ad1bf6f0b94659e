// Stand-in for the Sendbird chat SDK's BlockedUserListQuery (not served by any registry): pages through the users the current user blocked; each page needs the chat server, so next() reports the error.
package com.sendbird.android.user.query

import com.sendbird.android.SendbirdChat
import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.params.BlockedUserListQueryParams

class BlockedUserListQuery(val params: BlockedUserListQueryParams) {
    fun next(handler: UsersHandler?) = handler?.onResult(null, SendbirdChat.noServer())
}
