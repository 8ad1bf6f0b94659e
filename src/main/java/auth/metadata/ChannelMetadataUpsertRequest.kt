/*
 * Builds a metadata write that also carries an upsert flag. The url depends on channel kind and
 * the encoded channel url. The JSON body holds the metadata map, the flag and include_ts.
 */
package auth.metadata

import app.net.BodyRequest2
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toJsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi
import okhttp3.RequestBody

internal class ChannelMetadataUpsertRequest(
    isOpenChannel: Boolean,
    channelUrl: String?,
    private val metaData: Map<String, String>,
    private val upsert: Boolean
): BodyRequest2 {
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
        return JsonObject().apply {
            add("metadata", metaData.toJsonObject())
            // The constructor flag is copied straight into the body as a JSON boolean.
            addProperty("upsert", upsert)
            addProperty("include_ts", true)
        }.toRequestBody()
    }
}
