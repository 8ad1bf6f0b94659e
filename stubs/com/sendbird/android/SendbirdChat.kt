// Stand-in for com.sendbird.android.SendbirdChat (Sendbird Chat SDK v4, not served here): init, connect, disconnect, connection state, current user, and the user, friend, push and channel-count calls the ktx wrappers make; no network: every call that needs the chat server reports through its handler that none is reachable, local ones (clearing the cache, which is empty) succeed.
package com.sendbird.android

import android.content.Context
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

    /** No chat server is reachable from this build: the handler gets the error, the state stays CLOSED. */
    @JvmStatic
    fun connect(userId: String, accessToken: String?, handler: ConnectHandler?) {
        val e = if (appId == null) {
            SendbirdException("SendbirdChat instance hasn't been initialized.", 800100)
        } else {
            SendbirdException("No chat server is reachable (user $userId).", ERR_NETWORK)
        }
        state = ConnectionState.CLOSED
        handler?.onConnected(null, e)
    }

    @JvmStatic
    fun disconnect(handler: DisconnectHandler?) {
        state = ConnectionState.CLOSED
        currentUser = null
        handler?.onDisconnected()
    }

    @JvmStatic
    fun getConnectionState(): ConnectionState = state

    @JvmStatic
    fun getCurrentUser(): User? = currentUser

    /** Needs a connection, which this build never has. */
    @JvmStatic
    fun unregisterPushToken(token: String, handler: CompletionHandler?) {
        handler?.onResult(SendbirdException("Connection must be made before unregistering a push token.", ERR_CONNECTION_REQUIRED))
    }

    private val channelHandlers = LinkedHashMap<String, BaseChannelHandler>()
    private val connectionHandlers = LinkedHashMap<String, ConnectionHandler>()

    /** Keeps the handler under its id; with no server, no channel event ever reaches it. */
    @JvmStatic
    fun addChannelHandler(identifier: String, handler: BaseChannelHandler) {
        synchronized(channelHandlers) { channelHandlers[identifier] = handler }
    }

    @JvmStatic
    fun removeChannelHandler(identifier: String): BaseChannelHandler? = synchronized(channelHandlers) { channelHandlers.remove(identifier) }

    /** Keeps the handler under its id; with no server, no connection event ever reaches it. */
    @JvmStatic
    fun addConnectionHandler(identifier: String, handler: ConnectionHandler) {
        synchronized(connectionHandlers) { connectionHandlers[identifier] = handler }
    }

    @JvmStatic
    fun removeConnectionHandler(identifier: String): ConnectionHandler? = synchronized(connectionHandlers) { connectionHandlers.remove(identifier) }

    /** Error of any call that needs the chat server. */
    internal fun noServer(): SendbirdException = if (appId == null) {
        SendbirdException("SendbirdChat instance hasn't been initialized.", 800100)
    } else {
        SendbirdException("No chat server is reachable.", ERR_NETWORK)
    }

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
    fun blockUser(userId: String, handler: ResultCallback?) = fail(handler)
    @JvmStatic
    fun unblockUser(userId: String, handler: CompletionHandler?) = handler?.onResult(noServer())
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
    fun getTotalUnreadChannelCount(params: GroupChannelTotalUnreadChannelCountParams, handler: ResultCallback?) = fail(handler)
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
    fun getPushTriggerOption(handler: PushTriggerOptionHandler?) = handler?.onResult(null, noServer())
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
