/*
 * Same forwarding as the handler base, but built on p0_2. Eight b_2 callbacks go to the nullable
 * delegate, and with no delegate they are ignored. Subclasses can override any of them while
 * keeping forwarding for the others.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.handler.p0_2
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.poll.e_2

/**
 * For internal use only.
 * Base listener that forwards channel events to an optional delegate.
 */
@Suppress("RedundantOverride")
internal abstract class ForwardingChannelEventListener(
    private val delegate: b_2?
) : p0_2(), b_2 {
    /**
     * A subclass that overrides one of these without calling super stops that event from reaching
     * the delegate.
     */
    override fun a(upsertResult: MessageUpsertResult) {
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
