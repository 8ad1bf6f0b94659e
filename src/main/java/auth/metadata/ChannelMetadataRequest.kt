/*
 * Addresses a whole channel's metadata, choosing the open or group channel template. The channel
 * url is encoded into it. The JSON body carries only include_ts.
 */
package auth.metadata

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi
import okhttp3.RequestBody

internal open class ChannelMetadataRequest(
    isOpenChannel: Boolean,
    channelUrl: String
): BodyRequest {
    /**
     * Fixed at construction, so the channel kind can't change later.
     */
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
     * include_ts is sent as the JSON string "true", unlike the boolean used by the update and
     * upsert requests.
     */
    override fun toRequestBody(): RequestBody {
        return JsonObject().apply {
            addProperty("include_ts", "true")
        }.toRequestBody()
    }
}
