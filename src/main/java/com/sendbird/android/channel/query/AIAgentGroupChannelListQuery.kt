/*
 * Pages through group channel lists by turning each server response into channels and passing them
 * to a result handler. handleNextResponse reads the "next" cursor into token and clears hasNext
 * when the cursor is empty. It keeps the response's "ts" in timestamp and stamps that value onto
 * every channel object. The channels are then built and upserted through channelManager, and only
 * the GroupChannel results go to the handler. Whether the call succeeds or fails, inProgress is
 * cleared at the end.
 */
package com.sendbird.android.channel.query

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.Response2
import com.sendbird.android.auth.internal.utils.addIfNonNull
import com.sendbird.android.auth.internal.utils.getAsJsonObjectList
import com.sendbird.android.auth.internal.utils.getLongOrNull
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.channel.AIAgentChannelFilter
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.channel.DeskChannelFilter
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.handler.GroupChannelListQueryResultHandler
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.main.ChatContext
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.params.AIAgentGroupChannelListQueryParams

/**
 * Represents a query that gets a list of group channels.
 */
internal class AIAgentGroupChannelListQuery internal constructor(
    private val context: ChatContext,
    private val channelManager: ChannelManager,
    params: AIAgentGroupChannelListQueryParams
) {

    /**
     * Paging cursor, replaced by each response's "next" value, so it becomes empty after the last
     * page.
     */
    private var token: String = ""
    /**
     * Only ever changes from true to false here, once a successful response has no next token.
     */
    private var hasNext: Boolean = true

    // Construction always ends with a NullPointerException here.
    init {
        throw NullPointerException()
    }

    private var limit: Int = 0
    private var aiAgentChannelFilter: AIAgentChannelFilter? = null
    private var aiAgentConversationStatusFilter: List<*>? = null
    fun getAiAgentChannelFilter() = aiAgentChannelFilter
    private var aiAgentIds: List<String>? = null
    fun getAiAgentIds() = aiAgentIds
    private var deskChannelFilter: DeskChannelFilter? = null
    fun getDeskChannelFilter() = deskChannelFilter
    private var pinnedChannelUrls: List<String>? = null
    fun getPinnedChannelUrls() = pinnedChannelUrls

    private var inProgress = false
    /**
     * Keeps the last "ts" the server sent; a response without one leaves the previous value in
     * place.
     */
    @Volatile
    private var timestamp: Long? = null

    private companion object {

        fun handleNextResponse(
            query: AIAgentGroupChannelListQuery,
            handler: GroupChannelListQueryResultHandler?,
            response: Response2<*>
        ) {
            // A response that is neither Success nor Failure reaches no handler but still clears
            // inProgress.
            if (response is Response2.Success<*>) {
                val json = response.value as JsonObject
                val nextToken = json.getStringOrDefault("next", "")
                if (nextToken.isEmpty()) {
                    query.hasNext = false
                }

                query.token = nextToken
                val timestamp = json.getLongOrNull("ts")
                timestamp?.let { query.timestamp = it }

                // Stamps each channel object with the response's ts before the factory builds
                // channels from it.
                val channels = json.getAsJsonObjectList("channels", emptyList()).apply {
                    forEach { channel -> channel.addIfNonNull("ts", timestamp) }
                }
                val resultMap = query.channelManager.let {
                    it.upsertChannels(it.channelFactory.createChannels(ChannelType.GROUP, channels))
                }
                // Any result from the upsert that is not a GroupChannel is dropped before
                // delivery.
                val result = resultMap.filterIsInstance<GroupChannel>()

                handler.runOnThreadOption { it.onResult(result, null) }
            } else if (response is Response2.Failure<*>) {
                handler.runOnThreadOption { it.onResult(null, response.error) }
            }

            // Runs only after the handler call is made, on both success and failure paths.
            query.inProgress = false
        }
    }

    override fun toString(): String {
        return "GroupChannelListQuery(token='$token', hasNext=$hasNext, limit=$limit, " +
                "aiAgentChannelFilter=$aiAgentChannelFilter, " +
                "aiAgentConversationStatusFilter=$aiAgentConversationStatusFilter, " +
                "aiAgentIds=$aiAgentIds, " +
                "deskChannelFilter=$deskChannelFilter, " +
                "pinnedChannelUrls=$pinnedChannelUrls" +
                ")"
    }


}
