package app.cache.config

import com.sendbird.android.channel.BaseChannel

public data class CachedBaseChannelInfo(
    public val channel: BaseChannel,
    public val cachedMessageCount: Int,
) {
    /**
     * Replaces the generated toString so the channel is printed as channel.url rather than in
     * full.
     */
    override fun toString(): String {
        return "CachedBaseChannelInfo(channel=" + channel.url + ", cachedMessageCount=" + cachedMessageCount + ")"
    }
}
