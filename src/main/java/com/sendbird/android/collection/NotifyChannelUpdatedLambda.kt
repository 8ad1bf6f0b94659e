/*
 * Holds a channel, an event source and an event detail for a channel-updated notice, as a function
 * that takes a collection channel handler.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.CollectionChannelHandler

internal class NotifyChannelUpdatedLambda(
    private val channel: BaseChannel,
    private val collectionEventSource: CollectionEventSource,
    private val eventDetail: CollectionEventDetail,
) : (CollectionChannelHandler) -> Unit {
    override fun invoke(it: CollectionChannelHandler) {
    }
}
