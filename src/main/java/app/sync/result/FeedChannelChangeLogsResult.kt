/*
 * Bundles updated feed channels and deleted channel URLs with a hasMore flag and a token.
 */
package app.sync.result

import com.sendbird.android.channel.FeedChannel

public data class FeedChannelChangeLogsResult(
    val updatedChannels: List<FeedChannel>,
    val deletedChannelUrls: List<String>,
    val hasMore: Boolean,
    val token: String
)
