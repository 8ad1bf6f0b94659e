/*
 * Bundles updated group channels and deleted channel URLs with a hasMore flag and a token.
 */
package app.sync.result

import com.sendbird.android.channel.GroupChannel

public data class GroupChannelChangeLogsResult(
    val updatedChannels: List<GroupChannel>,
    val deletedChannelUrls: List<String>,
    val hasMore: Boolean,
    val token: String
)
