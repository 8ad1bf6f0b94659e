/*
 * Bundles a channel, an event source and a list of updated messages into a function over
 * CollectionChannelHandler. Its invoke returns Unit without calling the handler.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.CollectionChannelHandler
import com.sendbird.android.message.BaseMessage

internal class NotifyMessagesUpdatedAction(
    private val channel: BaseChannel,
    private val collectionEventSource: CollectionEventSource,
    private val messages: List<BaseMessage>
) : (CollectionChannelHandler) -> Unit {
    override fun invoke(handler: CollectionChannelHandler) = Unit
}
