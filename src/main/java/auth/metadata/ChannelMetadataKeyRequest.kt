/*
 * Addresses one metadata key of a channel. The url is chosen by channel kind, with the channel url
 * and the key url-encoded into the ChatApi template. The JSON body asks for timestamps.
 */
package auth.metadata

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi
import okhttp3.RequestBody

internal open class ChannelMetadataKeyRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    key: String
): BodyRequest {
    /**
     * Computed once at construction; the format fills the template's two slots in order, channel
     * url then key.
     */
    override val url: String = if (isOpenChannel) {
        String.format(
            ChatApi.OPENCHANNELS_CHANNELURL_METADATA_KEY.publicUrl(),
            channelUrl.urlEncodeUtf8(),
            key.urlEncodeUtf8()
        )
    } else {
        String.format(
            ChatApi.GROUPCHANNELS_CHANNELURL_METADATA_KEY.publicUrl(),
            channelUrl.urlEncodeUtf8(),
            key.urlEncodeUtf8()
        )
    }

    private var completed = false

    override val isCompleted: Boolean get() = completed

    /**
     * include_ts is added as the JSON string "true", not a boolean.
     */
    override fun toRequestBody(): RequestBody {
        return JsonObject().apply {
            addProperty("include_ts", "true")
        }.toRequestBody()
    }
}
