/*
 * Bundles what is needed to place one channel under a query order: the channel, a base snapshot to
 * compare against, and paging and emptiness flags. It also holds two untyped functions for
 * checking membership.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.query.GroupChannelListQueryOrder

internal data class GroupChannelSortState(
    val order: GroupChannelListQueryOrder,
    val channel: GroupChannel,
    val baseValue: GroupChannelSortData?,
    val hasMore: Boolean,
    val listEmpty: Boolean,
    val channelBelongsTo: Function1<*, *>,
    val containsChannel: Function1<*, *>,
) {
    /**
     * The channel is printed by d1() and Y0(), the same getters GroupChannelSortData uses for URL
     * and name.
     */
    override fun toString(): String {
        return "GroupChannelSortData(" +
            "order=$order, " +
            "channel=${channel.d1()} / ${channel.Y0()}, " +
            "baseValue=$baseValue, " +
            "hasMore=$hasMore, " +
            "listEmpty=$listEmpty, " +
            "channelBelongsTo=$channelBelongsTo, " +
            "containsChannel=$containsChannel)"
    }
}
