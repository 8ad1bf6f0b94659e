// Stand-in for the Sendbird chat SDK's BaseChannel (not served by any registry): a chat channel by url and name. The message calls the app makes (send text and file, delete, messages by timestamp) go to the chat-server stand-in through ChatServer: a message sent is returned pending, and its handler gets the server's message (or the error) on the main thread. The other operations report through their handler that the server does not serve them.
package com.sendbird.android.channel

import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.ChatServer
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.BaseMessageHandler
import com.sendbird.android.handler.BaseMessagesHandler
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.FileMessageHandler
import com.sendbird.android.handler.FileMessageWithProgressHandler
import com.sendbird.android.handler.FileMessagesSendHandler
import com.sendbird.android.handler.FileMessagesWithProgressHandler
import com.sendbird.android.handler.GetMessageChangeLogsHandler
import com.sendbird.android.handler.GetPollChangeLogsHandler
import com.sendbird.android.handler.MetaCounterHandler
import com.sendbird.android.handler.MetaDataHandler
import com.sendbird.android.handler.MyMutedInfoHandler
import com.sendbird.android.handler.PollHandler
import com.sendbird.android.handler.PollVoteEventHandler
import com.sendbird.android.handler.ReactionHandler
import com.sendbird.android.handler.UserMessageHandler
import com.sendbird.android.message.AdminMessage
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.FileMessage
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.message.SendingStatus
import com.sendbird.android.message.UserMessage
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.FileMessageUpdateParams
import com.sendbird.android.params.MessageChangeLogsParams
import com.sendbird.android.params.MessageListParams
import com.sendbird.android.params.PollUpdateParams
import com.sendbird.android.params.PreviousMessageListQueryParams
import com.sendbird.android.message.query.PreviousMessageListQuery
import com.sendbird.android.params.UserMessageCreateParams
import com.sendbird.android.params.UserMessageUpdateParams
import com.sendbird.android.user.Member
import com.sendbird.android.user.MemberState
import java.net.URLConnection
import java.util.UUID
import com.sendbird.android.user.User
import java.io.File

abstract class BaseChannel(val url: String, var name: String = "") {

    val isOpenChannel: Boolean get() = this is OpenChannel
    val isGroupChannel: Boolean get() = this is GroupChannel
    val isFeedChannel: Boolean get() = this is FeedChannel

    var coverUrl: String = ""
        internal set
    var data: String = ""
        internal set
    var customType: String = ""
        internal set
    var createdAt: Long = 0L
        internal set

    /** A query over this channel's history; its pages need the server. */
    fun createPreviousMessageListQuery(params: PreviousMessageListQueryParams): PreviousMessageListQuery =
        PreviousMessageListQuery(this, params)

    private fun noServer(): SendbirdException =
        SendbirdException("The chat server stand-in does not serve this call (channel $url).", SendbirdChat.ERR_NETWORK)

    /** This channel's path on the chat server. */
    internal val path: String get() = "channels/$url"

    /** Sends a message's fields; the handler gets the server's message, or the pending one failed. */
    private fun <M : BaseMessage> post(pending: M, body: JsonObject, handler: ((M?, SendbirdException?) -> Unit)?): M {
        body.addProperty("req_id", pending.requestId)
        ChatServer.async({ messageFromJson(ChatServer.call("POST", "$path/messages", body).asJsonObject, url) }) { sent, e ->
            @Suppress("UNCHECKED_CAST")
            if (e != null) handler?.invoke(failed(pending), e) else handler?.invoke(sent as M, null)
        }
        return pending
    }

    /** The message goes back to its handler failed, with the error. */
    private fun <M : BaseMessage> failed(message: M): M {
        message.sendingStatus = SendingStatus.FAILED
        return message
    }

    private fun pendingUserMessage(text: String): UserMessage =
        UserMessage(url, text, SendbirdChat.getCurrentUser()).apply {
            sendingStatus = SendingStatus.PENDING
            requestId = UUID.randomUUID().toString()
        }

    private fun pendingFileMessage(params: FileMessageCreateParams): FileMessage =
        FileMessage(url, params.fileName ?: params.file?.name ?: "", params.fileUrl ?: "", SendbirdChat.getCurrentUser())
            .apply {
                sendingStatus = SendingStatus.PENDING
                requestId = UUID.randomUUID().toString()
            }

    // Messages
    fun sendUserMessage(message: String, handler: UserMessageHandler?): UserMessage =
        sendUserMessage(UserMessageCreateParams(message), handler)

    fun sendUserMessage(params: UserMessageCreateParams, handler: UserMessageHandler?): UserMessage {
        val body = JsonObject()
        body.addProperty("message", params.message)
        body.addProperty("data", params.data)
        body.addProperty("custom_type", params.customType)
        return post(pendingUserMessage(params.message), body, handler?.let { h -> h::onResult })
    }

    /**
     * Unlike the SDK, which sends the failed message to the server again, this stub makes no
     * request. It marks the message FAILED and hands it to the handler with the network error.
     */
    fun resendMessage(userMessage: UserMessage, handler: UserMessageHandler?): UserMessage =
        userMessage.also { it.sendingStatus = SendingStatus.PENDING; handler?.onResult(failed(it), noServer()) }

    /**
     * File resends, with or without progress, also fail at once with the error here, and the file
     * argument is ignored. The SDK uploads the file again.
     */
    fun resendMessage(fileMessage: FileMessage, file: File?, handler: FileMessageHandler?): FileMessage? =
        fileMessage.also { it.sendingStatus = SendingStatus.PENDING; handler?.onResult(failed(it), noServer()) }

    fun resendMessage(fileMessage: FileMessage, handler: FileMessageHandler?): FileMessage? =
        resendMessage(fileMessage, null, handler)

    fun resendMessageWithProgress(fileMessage: FileMessage, file: File?, handler: FileMessageWithProgressHandler?): FileMessage? =
        fileMessage.also { it.sendingStatus = SendingStatus.PENDING; handler?.onResult(failed(it), noServer()) }

    fun resendMessageWithProgress(fileMessage: FileMessage, handler: FileMessageWithProgressHandler?): FileMessage? =
        resendMessageWithProgress(fileMessage, null, handler)

    /** Uploads the file with the message; the server keeps its bytes and gives its url. */
    fun sendFileMessage(params: FileMessageCreateParams, handler: FileMessageHandler?): FileMessage? {
        val pending = pendingFileMessage(params)
        // A message given only a fileUrl fails here with the error, and no request is made. The
        // SDK sends such a message as a link, without an upload.
        val file = params.file ?: return pending.also { handler?.onResult(failed(it), noServer()) }
        val body = JsonObject()
        body.addProperty("file", java.util.Base64.getEncoder().encodeToString(file.readBytes()))
        body.addProperty("name", pending.name)
        body.addProperty("file_type", URLConnection.guessContentTypeFromName(file.name) ?: "")
        body.addProperty("data", params.data)
        body.addProperty("custom_type", params.customType)
        return post(pending, body, handler?.let { h -> h::onResult })
    }

    /**
     * The SDK uploads with progress callbacks. This stub reports no progress, makes no request and
     * fails the pending message at once.
     */
    fun sendFileMessageWithProgress(params: FileMessageCreateParams, handler: FileMessageWithProgressHandler?): FileMessage? =
        pendingFileMessage(params).also { handler?.onResult(failed(it), noServer()) }

    /**
     * The SDK sends each file in turn. Here every pending message is returned, each is failed
     * through onResult, and then onComplete gets the error.
     */
    fun sendFileMessages(paramsList: List<FileMessageCreateParams>, handler: FileMessagesSendHandler?): List<FileMessage> {
        val messages = paramsList.map { pendingFileMessage(it) }
        messages.forEach { handler?.onResult(failed(it), noServer()) }
        handler?.onComplete(noServer())
        return messages
    }

    fun sendFileMessagesWithProgress(paramsList: List<FileMessageCreateParams>, handler: FileMessagesWithProgressHandler?): List<FileMessage> {
        val messages = paramsList.map { pendingFileMessage(it) }
        messages.forEach { handler?.onResult(failed(it), noServer()) }
        handler?.onComplete(noServer())
        return messages
    }

    /**
     * The SDK copies the message into the target channel. This stub makes no request and fails a
     * new pending copy at once.
     */
    fun copyUserMessage(targetChannel: BaseChannel, userMessage: UserMessage, handler: UserMessageHandler?): UserMessage? =
        targetChannel.pendingUserMessage(userMessage.message).also { handler?.onResult(failed(it), noServer()) }

    /**
     * The SDK copies the file message into the target channel. Here a new message is built with no
     * pending status or request id, then failed at once with the error.
     */
    fun copyFileMessage(targetChannel: BaseChannel, fileMessage: FileMessage, handler: FileMessageHandler?): FileMessage? =
        FileMessage(targetChannel.url, fileMessage.name, fileMessage.url, SendbirdChat.getCurrentUser())
            .also { handler?.onResult(failed(it), noServer()) }

    /**
     * Updating and translating give the handler no message and the error. In the SDK they change
     * the message on the server.
     */
    fun updateUserMessage(messageId: Long, params: UserMessageUpdateParams, handler: UserMessageHandler?) = handler?.onResult(null, noServer())
    fun updateFileMessage(messageId: Long, params: FileMessageUpdateParams, handler: FileMessageHandler?) = handler?.onResult(null, noServer())
    fun translateUserMessage(userMessage: UserMessage, targetLanguages: List<String>, handler: UserMessageHandler?) = handler?.onResult(null, noServer())
    fun deleteMessage(messageId: Long, handler: CompletionHandler?) =
        ChatServer.async({ ChatServer.call("DELETE", "$path/messages/$messageId") }) { _, e -> handler?.onResult(e) }
    fun deleteMessage(message: BaseMessage, handler: CompletionHandler?) = deleteMessage(message.messageId, handler)
    /**
     * Pinning and unpinning report the error without a request, where the SDK pins on the server.
     */
    fun pinMessage(messageId: Long, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun unpinMessage(messageId: Long, handler: CompletionHandler?) = handler?.onResult(noServer())
    /** Up to previousResultSize messages before the time and nextResultSize after it (not the one at the time), oldest first (newest first when reverse). */
    fun getMessagesByTimestamp(timestamp: Long, params: MessageListParams, handler: BaseMessagesHandler?) =
        ChatServer.async({
            // Only the first of senderUserIds goes to the server, while the SDK filters by every
            // listed sender.
            val sender = params.senderUserIds?.firstOrNull()?.let { "&sender=$it" } ?: ""
            messages("ts=$timestamp&prev=${params.previousResultSize}&next=${params.nextResultSize}$sender", params.reverse)
        }) { messages, e -> handler?.onResult(messages, e) }

    /** The server's page of this channel's history for the query. */
    internal fun messages(query: String, reverse: Boolean): List<BaseMessage> {
        val list = ChatServer.call("GET", "$path/messages?$query").asJsonObject.getAsJsonArray("messages")
            .map { messageFromJson(it.asJsonObject, url) }
        return if (reverse) list.reversed() else list
    }
    /**
     * The SDK loads messages around a message id, and its change-log calls return changes since a
     * time or token. This stub only reports the error, with empty results.
     */
    fun getMessagesByMessageId(messageId: Long, params: MessageListParams, handler: BaseMessagesHandler?) = handler?.onResult(null, noServer())
    fun getMessageChangeLogsSinceTimestamp(timestamp: Long, params: MessageChangeLogsParams, handler: GetMessageChangeLogsHandler?) =
        handler?.onResult(null, null, false, null, noServer())
    fun getMessageChangeLogsSinceToken(token: String?, params: MessageChangeLogsParams, handler: GetMessageChangeLogsHandler?) =
        handler?.onResult(null, null, false, null, noServer())

    // Reactions and message meta arrays
    fun addReaction(message: BaseMessage, key: String, handler: ReactionHandler?) = handler?.onResult(null, noServer())
    /**
     * From addReaction down through the poll change logs, every call gives its handler null or
     * empty results and the network error without a request, where the SDK performs the action on
     * the server.
     */
    fun deleteReaction(message: BaseMessage, key: String, handler: ReactionHandler?) = handler?.onResult(null, noServer())
    fun createMessageMetaArrayKeys(message: BaseMessage, keys: List<String>, handler: BaseMessageHandler?) = handler?.onResult(null, noServer())
    fun deleteMessageMetaArrayKeys(message: BaseMessage, keys: List<String>, handler: BaseMessageHandler?) = handler?.onResult(null, noServer())
    fun addMessageMetaArrayValues(message: BaseMessage, metaArrays: List<MessageMetaArray>, handler: BaseMessageHandler?) = handler?.onResult(null, noServer())
    fun removeMessageMetaArrayValues(message: BaseMessage, metaArrays: List<MessageMetaArray>, handler: BaseMessageHandler?) = handler?.onResult(null, noServer())

    // Channel meta data and meta counters
    fun createMetaData(metaDataMap: Map<String, String>, handler: MetaDataHandler?) = handler?.onResult(null, noServer())
    fun updateMetaData(metaDataMap: Map<String, String>, handler: MetaDataHandler?) = handler?.onResult(null, noServer())
    fun getMetaData(keys: Collection<String>, handler: MetaDataHandler?) = handler?.onResult(null, noServer())
    fun getAllMetaData(handler: MetaDataHandler?) = handler?.onResult(null, noServer())
    fun deleteMetaData(key: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun deleteAllMetaData(handler: CompletionHandler?) = handler?.onResult(noServer())
    fun createMetaCounters(metaCounterMap: Map<String, Int>, handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun updateMetaCounters(metaCounterMap: Map<String, Int>, handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun increaseMetaCounters(metaCounterMap: Map<String, Int>, handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun decreaseMetaCounters(metaCounterMap: Map<String, Int>, handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun getMetaCounters(keys: Collection<String>, handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun getAllMetaCounters(handler: MetaCounterHandler?) = handler?.onResult(null, noServer())
    fun deleteMetaCounter(key: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun deleteAllMetaCounters(handler: CompletionHandler?) = handler?.onResult(noServer())

    // Operators and muting
    fun addOperators(userIds: Collection<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun removeOperators(userIds: Collection<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun removeAllOperators(handler: CompletionHandler?) = handler?.onResult(noServer())
    /**
     * The user's muted state is not fetched, so the handler gets "not muted" and zero times
     * alongside the error.
     */
    fun getMyMutedInfo(handler: MyMutedInfoHandler?) = handler?.onResult(false, null, 0L, 0L, 0L, noServer())

    // Reports
    fun report(category: ReportCategory, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun report(category: ReportCategoryInfo, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun reportMessage(message: BaseMessage, category: ReportCategory, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun reportMessage(message: BaseMessage, category: ReportCategoryInfo, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun reportUser(user: User, category: ReportCategory, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun reportUser(user: User, category: ReportCategoryInfo, description: String?, handler: CompletionHandler?) = handler?.onResult(noServer())

    // Polls
    fun updatePoll(pollId: Long, params: PollUpdateParams, handler: PollHandler?) = handler?.onResult(null, noServer())
    fun closePoll(pollId: Long, handler: PollHandler?) = handler?.onResult(null, noServer())
    fun deletePoll(pollId: Long, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun addPollOption(pollId: Long, optionText: String, handler: PollHandler?) = handler?.onResult(null, noServer())
    fun updatePollOption(pollId: Long, pollOptionId: Long, optionText: String, handler: PollHandler?) = handler?.onResult(null, noServer())
    fun deletePollOption(pollId: Long, pollOptionId: Long, handler: CompletionHandler?) = handler?.onResult(noServer())
    fun votePoll(pollId: Long, pollOptionIds: List<Long>, handler: PollVoteEventHandler?) = handler?.onResult(null, noServer())
    fun getPollChangeLogsSinceTimestamp(timestamp: Long, handler: GetPollChangeLogsHandler?) = handler?.onResult(null, null, false, null, noServer())
    fun getPollChangeLogsSinceToken(token: String?, handler: GetPollChangeLogsHandler?) = handler?.onResult(null, null, false, null, noServer())

    /** Sets the channel's fields from the server's JSON of it. */
    internal fun updateFrom(json: JsonObject) {
        val channel = this
        name = json.str("name")
        if (channel is GroupChannel) {
            channel.apply {
                members = json.get("members")?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { m -> m.takeIf { it.isJsonObject }?.let { user(it.asJsonObject) } } ?: emptyList()
                memberCount = json.get("member_count")?.takeIf { it.isJsonPrimitive }?.asInt ?: members.size
                lastMessage = json.get("last_message")?.takeIf { it.isJsonObject }?.let { message(it.asJsonObject, url) }
                unreadMessageCount = json.get("unread_message_count")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                readReceipts = json.get("read_receipt")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
                    ?.filter { it.value.isJsonPrimitive }?.associate { it.key to it.value.asLong } ?: emptyMap()
                json.str("push_trigger_option").uppercase().let { option ->
                    GroupChannel.PushTriggerOption.values().firstOrNull { it.name == option }?.let { myPushTriggerOption = it }
                }
                typingUserIds = json.get("typing")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            }
        }
        channel.coverUrl = json.str("cover_url")
        channel.data = json.str("data")
        channel.customType = json.str("custom_type")
        // The server gives a channel's creation time in seconds.
        channel.createdAt = json.long("created_at") * 1000
    }

    companion object {
        /**
         * Rebuilds a channel from serialized bytes: Base64 text of the channel's JSON, each byte
         * XORed with the low eight bits of its index. Null when the bytes do not decode.
         */
        @JvmStatic
        fun buildFromSerializedData(data: ByteArray?): BaseChannel? {
            if (data == null) return null
            return try {
                val text = ByteArray(data.size) { i -> (data[i].toInt() xor (i and 0xff)).toByte() }
                val json = JsonParser.parseString(String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)).asJsonObject
                fromJson(json)
            } catch (e: Exception) {
                null
            }
        }

        private fun JsonObject.str(key: String): String =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

        private fun JsonObject.long(key: String): Long =
            get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L

        private fun user(json: JsonObject?): Member? =
            json?.let {
                Member(it.str("user_id"), it.str("nickname"), it.str("profile_url")).apply {
                    isBlockedByMe = it.get("is_blocked_by_me")?.takeIf { v -> v.isJsonPrimitive }?.asBoolean ?: false
                    MemberState.values().firstOrNull { s -> s.name == it.str("state").uppercase() }?.let { s -> memberState = s }
                }
            }

        internal fun messageFromJson(json: JsonObject, channelUrl: String): BaseMessage = message(json, channelUrl)

        private fun message(json: JsonObject, channelUrl: String): BaseMessage {
            val sender = json.get("user")?.takeIf { it.isJsonObject }?.let { user(it.asJsonObject) }
            val file = json.get("file")?.takeIf { it.isJsonObject }?.asJsonObject
            val message = when (json.str("type")) {
                "FILE" -> FileMessage(channelUrl, file?.str("name") ?: json.str("name"), file?.str("url") ?: json.str("url"),
                    sender, json.long("message_id"), json.long("created_at"), file?.str("type") ?: "")
                "ADMM" -> AdminMessage(channelUrl, json.str("message"), json.long("message_id"), json.long("created_at"))
                else -> UserMessage(channelUrl, json.str("message"), sender, json.long("message_id"), json.long("created_at"))
            }
            message.requestId = json.str("req_id")
            message.customType = json.str("custom_type")
            message.data = json.str("data")
            message.isOpenChannel = json.str("channel_type") == "open"
            message.sendingStatus = SendingStatus.SUCCEEDED
            json.long("updated_at").takeIf { it > 0 }?.let { message.updatedAt = it }
            return message
        }

        internal fun fromJson(json: JsonObject): BaseChannel {
            val url = json.str("channel_url")
            val channel = if (json.str("channel_type") == "open") {
                OpenChannel(url, json.str("name"))
            } else {
                GroupChannel(url, json.str("name"))
            }
            channel.updateFrom(json)
            return channel
        }
    }
}
