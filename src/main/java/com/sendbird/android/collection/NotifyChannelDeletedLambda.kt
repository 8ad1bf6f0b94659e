/*
 * Holds an event source, an event detail and a channel URL for a channel-deleted notice, as a
 * function that takes a collection channel handler.
 */
package com.sendbird.android.collection

import com.sendbird.android.handler.CollectionChannelHandler

internal class NotifyChannelDeletedLambda(
    private val collectionEventSource: CollectionEventSource,
    private val eventDetail: CollectionEventDetail,
    private val channelUrl: String,
) : (CollectionChannelHandler) -> Unit {
    override fun invoke(it: CollectionChannelHandler) {
    }
}
