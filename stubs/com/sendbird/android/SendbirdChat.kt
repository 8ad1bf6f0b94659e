// Stand-in for com.sendbird.android.SendbirdChat (Sendbird Chat SDK v4, not served here): init, connect, disconnect, connection state, current user, and the user, friend, push and channel-count calls the ktx wrappers make. The calls the app makes (connect, disconnect, blocks, unread count, push trigger option, push token) go to the chat-server stand-in through ChatServer; the others report through their handler that the server does not serve them; local ones (clearing the cache, which is empty) succeed.
package com.sendbird.android

import android.content.Context
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.ConnectHandler
import com.sendbird.android.handler.DisconnectHandler
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.params.InitParams
import com.sendbird.android.channel.UnreadItemCountParams
import com.sendbird.android.channel.query.MyMemberStateFilter
import com.sendbird.android.handler.BaseChannelHandler
import com.sendbird.android.handler.ConnectionEventHandler
import com.sendbird.android.handler.ConnectionHandler
import com.sendbird.android.handler.PushTriggerOptionHandler
import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.ktx.AuthResult
import com.sendbird.android.ktx.ResultCallback
import com.sendbird.android.params.AIAgentMessageTemplateListParams
import com.sendbird.android.params.BlockedUserListQueryParams
import com.sendbird.android.params.FeedChannelChangeLogsParams
import com.sendbird.android.params.GroupChannelChangeLogsParams
import com.sendbird.android.params.GroupChannelTotalUnreadChannelCountParams
import com.sendbird.android.params.GroupChannelTotalUnreadMessageCountParams
import com.sendbird.android.params.MessageTemplateListParams
import com.sendbird.android.params.MessengerSettingsParams
import com.sendbird.android.params.NotificationTemplateListParams
import com.sendbird.android.params.TotalScheduledMessageCountParams
import com.sendbird.android.params.UserUpdateParams
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.user.User
import com.sendbird.android.user.query.BlockedUserListQuery

object SendbirdChat {
    /** Error code reported when no chat server can be reached. */
    internal const val ERR_NETWORK = 800120
    private const val ERR_CONNECTION_REQUIRED = 800101

    private var appId: String? = null
    private var applicationContext: Context? = null
    private var state = ConnectionState.CLOSED
    private var currentUser: User? = null

    /** Keeps the app id and context; there is no cache to migrate, so init always succeeds. */
    @JvmStatic
    fun init(params: InitParams, handler: InitResultHandler) {
        appId = params.appId
        applicationContext = params.context.applicationContext ?: params.context
        handler.onInitSucceed()
    }

    /** Logs the user in on the chat server with its access token; while OPEN, the server's events reach the channel handlers. */
    @JvmStatic
    fun connect(userId: String, accessToken: String?, handler: ConnectHandler?) {
        if (appId == null) {
            handler?.onConnected(null, SendbirdException("SendbirdChat instance hasn't been initialized.", 800100))
            return
        }
        if (state != ConnectionState.OPEN) state = ConnectionState.CONNECTING
        ChatServer.async({
            val body = JsonObject()
            body.addProperty("user_id", userId)
            body.addProperty("access_token", accessToken)
            ChatServer.userFromJson(ChatServer.call("POST", "connect", body).asJsonObject)
        }) { user, e ->
            if (e != null) {
                if (currentUser == null) state = ConnectionState.CLOSED
                handler?.onConnected(null, e)
                return@async
            }
            val wasOpen = state == ConnectionState.OPEN && currentUser?.userId == userId
            ChatServer.accessToken = accessToken
            currentUser = user
            state = ConnectionState.OPEN
            if (!wasOpen) {
                ChatServer.startEvents()
                synchronized(connectionHandlers) { connectionHandlers.values.toList() }.forEach { it.onConnected(userId) }
            }
            handler?.onConnected(user, null)
        }
    }

    @JvmStatic
    fun disconnect(handler: DisconnectHandler?) {
        val userId = currentUser?.userId
        ChatServer.stopEvents()
        ChatServer.accessToken = null
        state = ConnectionState.CLOSED
        currentUser = null
        if (userId != null) {
            synchronized(connectionHandlers) { connectionHandlers.values.toList() }.forEach { it.onDisconnected(userId) }
        }
        handler?.onDisconnected()
    }

    @JvmStatic
    fun getConnectionState(): ConnectionState = state

    @JvmStatic
    fun getCurrentUser(): User? = currentUser

    @JvmStatic
    fun unregisterPushToken(token: String, handler: CompletionHandler?) {
        if (state != ConnectionState.OPEN) {
            handler?.onResult(SendbirdException("Connection must be made before unregistering a push token.", ERR_CONNECTION_REQUIRED))
            return
        }
        ChatServer.async({ ChatServer.call("DELETE", "push_tokens/$token") }) { _, e -> handler?.onResult(e) }
    }

    private val channelHandlers = LinkedHashMap<String, BaseChannelHandler>()
    private val connectionHandlers = LinkedHashMap<String, ConnectionHandler>()

    /** Keeps the handler under its id; the chat server's events reach it while connected. */
    @JvmStatic
    fun addChannelHandler(identifier: String, handler: BaseChannelHandler) {
        synchronized(channelHandlers) { channelHandlers[identifier] = handler }
    }

    internal fun channelHandlers(): List<BaseChannelHandler> = synchronized(channelHandlers) { channelHandlers.values.toList() }

    @JvmStatic
    fun removeChannelHandler(identifier: String): BaseChannelHandler? = synchronized(channelHandlers) { channelHandlers.remove(identifier) }

    /** Keeps the handler under its id; it hears of each connect and disconnect. */
    @JvmStatic
    fun addConnectionHandler(identifier: String, handler: ConnectionHandler) {
        synchronized(connectionHandlers) { connectionHandlers[identifier] = handler }
    }

    @JvmStatic
    fun removeConnectionHandler(identifier: String): ConnectionHandler? = synchronized(connectionHandlers) { connectionHandlers.remove(identifier) }

    /** Error of a call that the chat-server stand-in does not serve (the app makes none of them). */
    internal fun noServer(): SendbirdException = if (appId == null) {
        SendbirdException("SendbirdChat instance hasn't been initialized.", 800100)
    } else {
        SendbirdException("The chat server stand-in does not serve this call.", ERR_NETWORK)
    }

    /**
     * These calls, like those that pass noServer() straight to their handler, answer at once on
     * the caller's thread and send no request. In Sendbird, such calls go to its servers and their
     * handlers run later on the main thread.
     */
    private fun fail(handler: ResultCallback?) = handler?.onResult(ApiResult.Failure(noServer()))

    /** Same as the other init; the handler hears that the SDK is open (init needs no server). */
    @JvmStatic
    fun init(params: InitParams, handler: ConnectionEventHandler) {
        appId = params.appId
        applicationContext = params.context.applicationContext ?: params.context
        handler.onOpened()
    }

    @JvmStatic
    fun connect(userId: String, accessToken: String?, wsHost: String?, apiHost: String?, handler: (AuthResult) -> Unit) {
        // Fails at once through the handler and sends no request, where Sendbird would open a
        // connection for the user.
        state = ConnectionState.CLOSED
        handler(AuthResult.Failure(noServer()))
    }

    @JvmStatic
    fun authenticate(userId: String, accessToken: String?, type: AuthTokenType, sessionKey: String?, handler: (AuthResult) -> Unit) =
        handler(AuthResult.Failure(noServer()))

    @JvmStatic
    fun disconnectWebSocket(handler: DisconnectHandler?) {
        state = ConnectionState.CLOSED
        handler?.onDisconnected()
    }

    /** There is no local cache in this build, so there is nothing to clear. */
    @JvmStatic
    fun clearCachedData(context: Context, handler: CompletionHandler?) = handler?.onResult(null)

    /** There is no local cache in this build, so there is nothing to clear. */
    @JvmStatic
    fun clearCachedMessages(channelUrl: String, handler: CompletionHandler?) = handler?.onResult(null)

    // Users and blocking
    @JvmStatic
    fun createBlockedUserListQuery(params: BlockedUserListQueryParams): BlockedUserListQuery = BlockedUserListQuery(params)
    @JvmStatic
    fun blockUser(userId: String, handler: ResultCallback?) =
        ChatServer.async({ ChatServer.userFromJson(ChatServer.call("POST", "blocks/$userId").asJsonObject) }) { user, e ->
            handler?.onResult(if (e != null) ApiResult.Failure(e) else ApiResult.Success(user))
        }
    @JvmStatic
    fun unblockUser(userId: String, handler: CompletionHandler?) =
        ChatServer.async({ ChatServer.call("DELETE", "blocks/$userId") }) { _, e -> handler?.onResult(e) }
    @JvmStatic
    fun updateCurrentUserInfo(params: UserUpdateParams, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun updateCurrentUserInfo(preferredLanguages: List<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getMembersChangeLogsByToken(token: String, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMembersChangeLogsByTs(timestamp: Long, handler: ResultCallback?) = fail(handler)

    // Friends
    @JvmStatic
    fun addFriends(userIds: List<String>, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun deleteFriend(userId: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun deleteFriends(userIds: List<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun uploadFriendDiscoveries(discoveries: Map<String, String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun deleteFriendDiscovery(discoveryKey: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun deleteFriendDiscoveries(discoveryKeys: List<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun allowFriendDiscovery(allow: Boolean, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getAllowFriendDiscovery(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getFriendChangeLogsByToken(token: String, handler: ResultCallback?) = fail(handler)

    // Channels, messages and counts
    @JvmStatic
    fun getChannelInvitationPreference(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun setChannelInvitationPreference(autoAccept: Boolean, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getGroupChannelCount(filter: MyMemberStateFilter, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMyGroupChannelChangeLogsByTimestamp(timestamp: Long, params: GroupChannelChangeLogsParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMyGroupChannelChangeLogsByToken(token: String, params: GroupChannelChangeLogsParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMyFeedChannelChangeLogsByTimestamp(timestamp: Long, params: FeedChannelChangeLogsParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMyFeedChannelChangeLogsByToken(token: String, params: FeedChannelChangeLogsParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getTotalUnreadChannelCount(params: GroupChannelTotalUnreadChannelCountParams, handler: ResultCallback?) =
        ChatServer.async({ ChatServer.call("GET", "unread").asJsonObject.get("count").asInt }) { count, e ->
            handler?.onResult(if (e != null) ApiResult.Failure(e) else ApiResult.Success(count))
        }
    @JvmStatic
    fun getTotalUnreadMessageCount(params: GroupChannelTotalUnreadMessageCountParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getTotalUnreadNotificationCount(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getTotalScheduledMessageCount(params: TotalScheduledMessageCountParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getUnreadItemCount(keys: Collection<UnreadItemKey>, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getUnreadItemCount(params: UnreadItemCountParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun markAsDelivered(data: Map<String, String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun markAsRead(channelUrls: List<String>, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun markAsReadAll(handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getReportCategoryInfoList(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getGlobalNotificationChannelSetting(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getUIKitConfiguration(handler: ResultCallback?) = fail(handler)

    // Emojis and templates
    @JvmStatic
    fun getAllEmoji(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getEmoji(emojiKey: String, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getEmojiCategory(categoryId: Long, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMessageTemplate(key: String, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getMessageTemplatesByToken(token: String, params: MessageTemplateListParams, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getNotificationTemplate(key: String, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getNotificationTemplateListByToken(token: String, params: NotificationTemplateListParams, handler: ResultCallback?) = fail(handler)

    // Push (FCM)
    @JvmStatic
    fun registerPushToken(token: String, unique: Boolean, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun unregisterPushTokenAll(handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getMyPushTokensByToken(token: String, type: PushTokenType, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getPushTemplate(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun setPushTemplate(templateName: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getPushSound(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun setPushSound(sound: String, handler: CompletionHandler?) = handler?.onResult(noServer())
    @JvmStatic
    fun getPushTriggerOption(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun getPushTriggerOption(handler: PushTriggerOptionHandler?) =
        ChatServer.async({ PushTriggerOption.valueOf(ChatServer.call("GET", "push_trigger").asJsonObject.get("option").asString) }) { option, e ->
            handler?.onResult(option, e)
        }
    @JvmStatic
    fun setPushTriggerOption(pushTriggerOption: PushTriggerOption, handler: CompletionHandler?) =
        ChatServer.async({
            ChatServer.call("PUT", "push_trigger", JsonObject().apply { addProperty("option", pushTriggerOption.name) })
        }) { _, e -> handler?.onResult(e) }
    @JvmStatic
    fun getDoNotDisturb(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun setDoNotDisturb(doNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String, handler: CompletionHandler?) =
        handler?.onResult(noServer())
    @JvmStatic
    fun getSnoozePeriod(handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun setSnoozePeriod(snoozeOn: Boolean, startTs: Long, endTs: Long, handler: CompletionHandler?) = handler?.onResult(noServer())

    /** When a push is sent to the current user. */
    enum class PushTriggerOption { ALL, MENTION_ONLY, OFF }

    /** The same push preferences, for Huawei push tokens. */
    object HMS {
        @JvmStatic
        fun registerPushToken(token: String, unique: Boolean, handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun unregisterPushToken(token: String, handler: CompletionHandler?) = handler?.onResult(noServer())
        @JvmStatic
        fun unregisterPushTokenAll(handler: CompletionHandler?) = handler?.onResult(noServer())
        @JvmStatic
        fun getMyPushTokensByToken(token: String, type: PushTokenType, handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun getPushTemplate(handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun setPushTemplate(templateName: String, handler: CompletionHandler?) = handler?.onResult(noServer())
        @JvmStatic
        fun getPushSound(handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun setPushSound(sound: String, handler: CompletionHandler?) = handler?.onResult(noServer())
        @JvmStatic
        fun getPushTriggerOption(handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun setPushTriggerOption(pushTriggerOption: PushTriggerOption, handler: CompletionHandler?) = handler?.onResult(noServer())
        @JvmStatic
        fun getDoNotDisturb(handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun setDoNotDisturb(doNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String, handler: CompletionHandler?) =
            handler?.onResult(noServer())
        @JvmStatic
        fun getSnoozePeriod(handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun setSnoozePeriod(snoozeOn: Boolean, startTs: Long, endTs: Long, handler: CompletionHandler?) = handler?.onResult(noServer())
    }

    /** AI agent messenger calls. */
    object AIAgent {
        @JvmStatic
        fun getMessageTemplateList(params: AIAgentMessageTemplateListParams, handler: ResultCallback?) = fail(handler)
        @JvmStatic
        fun requestMessengerSettings(params: MessengerSettingsParams, handler: ResultCallback?) = fail(handler)
    }
}
