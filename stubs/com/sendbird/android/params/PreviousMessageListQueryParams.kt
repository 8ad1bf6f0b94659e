// Stand-in for the Sendbird chat SDK's PreviousMessageListQueryParams (not served by any registry): page size, message kinds and order of a history query.
package com.sendbird.android.params

import com.sendbird.android.channel.MessageTypeFilter

class PreviousMessageListQueryParams {
    var limit: Int = 20
    var messageTypeFilter: MessageTypeFilter = MessageTypeFilter.ALL
    var reverse: Boolean = false
}
