/*
 * Addresses a channel's metadata, narrowed to the given keys. include_ts goes in params and the
 * key collection in bodyParams, so ApiRequest2.queryUrl encodes both into the query string.
 */
package auth.metadata

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi

open class ChannelMetadataKeysBaseRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    private val metaDataKeys: Collection<String>
): ApiRequest2 {
    override val url: String = if (isOpenChannel) {
        String.format(
            ChatApi.OPENCHANNELS_CHANNELURL_METADATA.publicUrl(),
            channelUrl.urlEncodeUtf8()
        )
    } else {
        String.format(
            ChatApi.GROUPCHANNELS_CHANNELURL_METADATA.publicUrl(),
            channelUrl.urlEncodeUtf8()
        )
    }

    private var completed = false

    override val isCompleted: Boolean get() = completed

    /**
     * Both maps are rebuilt on every read.
     */
    override val params: Map<String, String>
        get() = hashMapOf(
            "include_ts" to "true"
        )

    /**
     * The value stays a collection, which is the type queryUrl casts body params to.
     */
    override val bodyParams: Map<String, Any>
        get() = hashMapOf(
            "keys" to metaDataKeys
        )
}
