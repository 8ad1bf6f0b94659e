/*
 * Defines how group channel lists are synced for each query order: applying fetched channels and
 * event cursors, starting a sync (by default as a reconnect), checking progress and stopping.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.query.GroupChannelListQueryOrder

/**
 * For internal use only.
 */
internal interface ChannelSyncer {
    fun syncChannelList(
        order: GroupChannelListQueryOrder,
        channels: List<*>,
        eventCursors: List<*>
    )

    fun startChannelSync(isReconnect: Boolean = true)

    fun isSyncing(): Boolean

    fun stopSync()
}
