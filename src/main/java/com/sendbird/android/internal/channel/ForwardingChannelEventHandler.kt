/*
 * Base handler that also implements b_2 and passes most b_2 callbacks to an optional delegate.
 * Subclasses override only the events they need, and the rest still reach the delegate.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.handler.x_2
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.poll.e_2

/**
 * For internal use only.
 * Base handler that forwards channel events to an optional delegate.
 */
@Suppress("RedundantOverride")
internal abstract class ForwardingChannelEventHandler(
    private val delegate: b_2?
) : x_2(), b_2 {
    /**
     * E and F do nothing here and are never passed to the delegate, so a subclass must override
     * them to react.
     */
    override fun E(channel: BaseChannel, msgId: Long) {
    }

    override fun F(channel: BaseChannel, messages: List<*>) {
    }

    override fun a(upsertResult: MessageUpsertResult) {
        // When the delegate is null, each forwarding method drops the event silently.
        delegate?.a(upsertResult)
    }

    override fun b(channel: BaseChannel, message: BaseMessage) {
        delegate?.b(channel, message)
    }

    override fun c(channel: BaseChannel) {
        delegate?.c(channel)
    }

    override fun d(message: BaseMessage) {
        delegate?.d(message)
    }

    override fun e(channel: BaseChannel) {
        delegate?.e(channel)
    }

    override fun f(canceledMessage: BaseMessage) {
        delegate?.f(canceledMessage)
    }

    override fun g(channel: BaseChannel) {
        delegate?.g(channel)
    }

    override fun h(channel: GroupChannel, event: e_2) {
        delegate?.h(channel, event)
    }
}
