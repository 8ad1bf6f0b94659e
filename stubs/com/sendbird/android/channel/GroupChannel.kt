// Stand-in for the Sendbird chat SDK's GroupChannel (not served by any registry): a channel of invited members; fetching, creating, reading, refreshing, leaving, typing and the push option go to the chat-server stand-in through ChatServer, handlers run on the main thread.
package com.sendbird.android.channel

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sendbird.android.ChatServer
import com.sendbird.android.SendbirdChat
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.GroupChannelCallbackHandler
import com.sendbird.android.params.GroupChannelCreateParams
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.user.Member

open class GroupChannel(url: String, name: String = "") : BaseChannel(url, name) {
    var members: List<Member> = emptyList()
        internal set
    var memberCount: Int = 0
        internal set
    var lastMessage: BaseMessage? = null
        internal set
    var myPushTriggerOption: PushTriggerOption = PushTriggerOption.DEFAULT
        internal set
    var unreadMessageCount: Int = 0
        internal set

    /** When each member last read this channel, by user id. */
    internal var readReceipts: Map<String, Long> = emptyMap()

    /** The read status of each member with a known read time, by user id; without includeAllMembers the current user is left out. */
    fun getReadStatus(includeAllMembers: Boolean): Map<String, ReadStatus> {
        val currentUserId = SendbirdChat.getCurrentUser()?.userId
        return members.filter { includeAllMembers || it.userId != currentUserId }
            .mapNotNull { member -> readReceipts[member.userId]?.let { member.userId to ReadStatus(member, it) } }
            .toMap()
    }

    /** Who is typing, by user id, as the server last told. */
    internal var typingUserIds: List<String> = emptyList()

    /** Whether another member is typing. */
    val isTyping: Boolean get() = typingUserIds.any { it != SendbirdChat.getCurrentUser()?.userId }

    /** Asks the server and sets this channel's fields from its answer. */
    private fun ask(action: String, body: JsonObject?, handler: CompletionHandler?) =
        ChatServer.async({ ChatServer.call(if (action.isEmpty()) "GET" else "POST", "$path$action", body).asJsonObject }) { json, e ->
            json?.let { updateFrom(it) }
            handler?.onResult(e)
        }

    fun markAsRead(handler: CompletionHandler?) = ask("/read", null, handler)
    fun refresh(handler: CompletionHandler?) = ask("", null, handler)
    fun leave(handler: CompletionHandler?) = ChatServer.async({ ChatServer.call("POST", "$path/leave") }) { _, e -> handler?.onResult(e) }
    fun setMyPushTriggerOption(pushTriggerOption: PushTriggerOption, handler: CompletionHandler?) =
        ask("/push", JsonObject().apply { addProperty("option", pushTriggerOption.name.lowercase()) }, handler)

    /** Tells the other members through the server that the current user starts or stops typing. */
    fun startTyping() = typing(true)
    fun endTyping() = typing(false)

    private fun typing(on: Boolean) =
        ChatServer.async({ ChatServer.call("POST", "$path/typing", JsonObject().apply { addProperty("on", on) }) }, null)

    enum class PushTriggerOption { DEFAULT, ALL, MENTION_ONLY, OFF }

    companion object {
        @JvmStatic
        fun getChannel(channelUrl: String, handler: GroupChannelCallbackHandler) =
            ChatServer.async({ BaseChannel.fromJson(ChatServer.call("GET", "channels/$channelUrl").asJsonObject) as GroupChannel }, handler::onResult)

        /** A new group channel of the current user and the given users; a distinct one comes back if it exists. */
        @JvmStatic
        fun createChannel(params: GroupChannelCreateParams, handler: GroupChannelCallbackHandler) =
            ChatServer.async({
                val body = JsonObject()
                body.add("user_ids", JsonArray().apply { params.userIds.forEach { add(it) } })
                body.addProperty("is_distinct", params.isDistinct == true)
                body.addProperty("name", params.name)
                body.addProperty("cover_url", params.coverUrl)
                body.addProperty("data", params.data)
                body.addProperty("custom_type", params.customType)
                fromJson(ChatServer.call("POST", "channels", body).asJsonObject) as GroupChannel
            }, handler::onResult)
    }
}
