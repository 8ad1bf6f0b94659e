/*
 * Pages through the pinned messages of one channel with a continuation token. onNextResponse takes
 * a server response, stores the "next" token, builds a message from each entry's "message" object
 * and hands the list or the error to the handler. An empty token marks the last page.
 */
package com.sendbird.android.message.query

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.getAsJsonObjectList
import com.sendbird.android.auth.internal.utils.getJsonObjectOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.handler.PinnedMessageListHandler
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.message.EfficacyAdapter
import com.sendbird.android.message.MessageFactory
import com.sendbird.android.params.PinnedMessageListParams

internal class PinnedMessageListQuery(
    private val context: SendbirdContext,
    private val channelManager: ChannelManager,
    params: PinnedMessageListParams
) {
    private var channelType: ChannelType = params.channelType
    private var channelUrl: String = params.channelUrl
    /**
     * Empty until a response arrives, then holds the "next" value.
     */
    private var token: String = ""
    /**
     * Only ever switched from true to false in this code.
     */
    private var hasNext: Boolean = true
    private var isLoading: Boolean = false

    /**
     * Handles the response of a next-page request and passes the pinned messages or the error to [handler].
     */
    private fun onNextResponse(handler: PinnedMessageListHandler?, response: Response<JsonObject>) {
        if (response is Response.Success) {
            val json = response.value
            // A missing "next" reads as "", so the last page is the one whose response has no
            // token.
            token = json.getStringOrDefault("next", "")
            if (token.isEmpty()) {
                hasNext = false
            }
            // Entries without a "message" object get an empty one, and any entry createMessage
            // returns null for is dropped, so the list can be shorter than "pinned_messages".
            val pinnedMessages = json.getAsJsonObjectList("pinned_messages", emptyList())
                .mapNotNull { pinnedMessageJson ->
                    val messageJson = pinnedMessageJson.getJsonObjectOrDefault("message", JsonObject())
                    MessageFactory.createMessage(context, channelManager, messageJson, channelUrl, channelType)
                        ?.let { EfficacyAdapter(it) }
                }
            // The flag is cleared before the handler runs, in both branches.
            isLoading = false
            runOnThreadOption(handler) { it.onResult(pinnedMessages, null) }
        } else if (response is Response.Failure) {
            isLoading = false
            // On failure token and hasNext stay as they were, so a retry asks for the same page.
            runOnThreadOption(handler) { it.onResult(null, response.e) }
        }
    }
}
