/*
 * Builds the request that writes a map of metadata to a channel. The target url is chosen by
 * channel kind, with the encoded channel url. The JSON body nests the map under "metadata" and
 * adds include_ts.
 */
package auth.metadata

import app.net.JsonBodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toJsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi
import okhttp3.RequestBody

internal class ChannelMetadataUpdateRequest(
    isOpenChannel: Boolean,
    channelUrl: String,
    private val metaData: Map<String, String>
): JsonBodyRequest {
    /**
     * Same url as the read requests; only the request type and body differ.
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

    override fun toRequestBody(): RequestBody {
        // The map is converted to a JSON object, so each key becomes a property holding its string
        // value.
        return JsonObject().apply {
            add("metadata", metaData.toJsonObject())
            // Sent as a JSON boolean, unlike the string form in ChannelMetadataRequest.
            addProperty("include_ts", true)
        }.toRequestBody()
    }
}
