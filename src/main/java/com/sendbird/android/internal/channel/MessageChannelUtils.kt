/*
 * Helper checks that decide whether a message should replace a channel's last or pinned message.
 * They compare identifiers with B() and versions with R(); the latest check compares q() values.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.FeedChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.message.BaseMessage

internal fun BaseMessage.isLatestMessageOf(channel: GroupChannel): Boolean {
    val lastMessage = channel.I2()
    // Strictly greater, so a message with the same q() as the current last message is not latest.
    return lastMessage == null || lastMessage.q() < this.q()
}

internal fun isUpdatedLastMessageOf(message: BaseMessage, channel: GroupChannel): Boolean {
    val lastMessage = channel.I2()
    // Equal R() counts as an update: with R() 5 and 5 the result is true.
    return lastMessage != null && message.B() == lastMessage.B() && message.R() >= lastMessage.R()
}

/**
 * Replaces the channel's pinned message when [updatedMessage] is a newer version of it.
 */
internal fun tryUpdatePinnedMessage(channel: BaseChannel, updatedMessage: BaseMessage): Boolean {
    // A FeedChannel never has its pinned message replaced.
    if (channel is FeedChannel) return false
    return channel.N0()?.takeIf {
        // Both the same B() and a strictly newer R() are needed: a stored R() of 5 and an update
        // of 6 replaces and returns true, while 5 and 5 returns false.
        it.B() == updatedMessage.B() && updatedMessage.R() > it.R()
    }?.let {
        channel.U1(updatedMessage)
        true
    } ?: false
}
