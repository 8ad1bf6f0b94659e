/*
 * Builds a fetch request for one open channel: the secure flag picks the endpoint variant and also
 * sets the inverse insecure flag, and every parameter call asks for pinned messages.
 */
package app.chat

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi

internal class GetOpenChannelRequest(private val channelUrl: String, private val secure: Boolean, private val pinned: Boolean) : ApiRequest {
    private val insecure = !secure
    private var dirty = false

    override fun isInsecure() = insecure

    override fun isPinned() = pinned

    override fun isDirty() = dirty

    override val url: String =
        String.format(ChatApi.OPENCHANNELS_CHANNELURL.url(secure), channelUrl.urlEncodeUtf8())

    override fun getParams(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("show_pinned_messages", "true")
        }
    }

    /**
     * The tag joins the class name and the unencoded channel URL, so a channel URL of abc gives
     * GetOpenChannelRequest_abc.
     */
    override fun getTag(): String {
        return GetOpenChannelRequest::class.java.simpleName + "_" + channelUrl
    }
}
