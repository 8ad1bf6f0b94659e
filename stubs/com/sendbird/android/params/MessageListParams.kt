// Stand-in for the Sendbird chat SDK's MessageListParams (not served by any registry): how many messages before and after a point, which kinds, in which order, and whose.
package com.sendbird.android.params

import com.sendbird.android.channel.MessageTypeFilter

class MessageListParams {
    var previousResultSize: Int = 0
    var nextResultSize: Int = 0
    var messageTypeFilter: MessageTypeFilter = MessageTypeFilter.ALL
    var reverse: Boolean = false
    var senderUserIds: List<String>? = null
}
