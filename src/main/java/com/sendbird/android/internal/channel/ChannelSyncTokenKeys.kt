package com.sendbird.android.internal.channel

import com.sendbird.android.channel.query.GroupChannelListQueryOrder

/**
 * For internal use only.
 *
 * Key of the changelog sync token for the given order.
 */
internal fun lastChangelogSyncToken(order: GroupChannelListQueryOrder): String {
    // Every order other than the two named ones shares the chronological key.
    return when (order) {
        GroupChannelListQueryOrder.LATEST_LAST_MESSAGE -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE"
        GroupChannelListQueryOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL"
        else -> "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL"
    }
}

/**
 * For internal use only.
 *
 * Key of the last synced channel token for this order.
 */
internal fun GroupChannelListQueryOrder.lastSyncedToken(): String =
    when (this) {
        // The _V2 suffix keeps these strings distinct from the changelog and URL keys for the same
        // order.
        GroupChannelListQueryOrder.LATEST_LAST_MESSAGE -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE_V2"
        GroupChannelListQueryOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL_V2"
        else -> "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL_V2"
    }

/**
 * For internal use only.
 *
 * Key of the synced channel urls for the given order.
 */
internal fun toSyncedChannelUrlsKey(order: GroupChannelListQueryOrder): String {
    // Each order maps to its own string, so values for one order never overwrite another's.
    return when (order) {
        GroupChannelListQueryOrder.LATEST_LAST_MESSAGE -> "KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE"
        GroupChannelListQueryOrder.CHANNEL_NAME_ALPHABETICAL -> "KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL"
        else -> "KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL"
    }
}
