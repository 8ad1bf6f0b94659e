/*
 * Turns callback-based SendbirdChat, SendbirdChat.HMS and SendbirdChat.AIAgent calls into Kotlin
 * suspend functions, plus one Flow for init. Each await function suspends inside suspendCoroutine
 * and starts the member call with a callback. Calls that report a value switch on ApiResult or
 * AuthResult themselves: Success resumes with the value and Failure rethrows its exception at the
 * caller's await point. Calls that report only completion get their handler from
 * continueFromCompletionHandler instead. The unprefixed deprecated extensions forward to the await
 * functions and share names with the members. The await bodies reach the members because each
 * passes a callback argument the deprecated forms do not take.
 */
package com.sendbird.android.ktx.extension

import android.content.Context
import app.sync.model.AuthUser2
import app.sync.model.FriendChangeLogsResult
import app.sync.model.UnreadMessageCountResult
import app.sync.result.NotificationTemplateListResult
import app.sync.result.FeedChannelChangeLogsResult
import app.sync.result.GroupChannelChangeLogsResult
import com.sendbird.android.params.GroupChannelTotalUnreadChannelCountParams
import com.sendbird.android.params.FeedChannelChangeLogsParams
import com.sendbird.android.handler.DisconnectHandler
import app.result.DoNotDisturbResult
import app.result.PushTokenResult
import app.result.SnoozePeriodResult
import com.sendbird.android.user.MemberChangeLogsResult
import ai.agent.MessageTemplate
import ai.agent.MessageTemplatesResult
import ai.agent.AIAgentMessageTemplatesResult
import com.sendbird.android.UIKitConfiguration
import com.sendbird.android.ktx.AuthResult
import com.sendbird.android.ktx.ConnectionEvent
import com.sendbird.android.AuthTokenType
import com.sendbird.android.SendbirdChat
import com.sendbird.android.UnreadItemKey
import com.sendbird.android.channel.GlobalNotificationChannelSetting
import com.sendbird.android.channel.UnreadItemCountParams
import com.sendbird.android.channel.NotificationTemplate
import com.sendbird.android.channel.query.MyMemberStateFilter
import com.sendbird.android.channel.ReportCategoryInfo
import com.sendbird.android.ktx.continueFromCompletionHandler
import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.message.EmojiContainer
import com.sendbird.android.message.Emoji
import com.sendbird.android.message.EmojiCategory
import com.sendbird.android.params.MessageTemplateListParams
import com.sendbird.android.params.MessengerSettingsParams
import com.sendbird.android.params.AIAgentMessageTemplateListParams
import com.sendbird.android.params.NotificationTemplateListParams
import com.sendbird.android.params.GroupChannelChangeLogsParams
import com.sendbird.android.params.GroupChannelTotalUnreadMessageCountParams
import com.sendbird.android.params.InitParams
import com.sendbird.android.params.TotalScheduledMessageCountParams
import com.sendbird.android.params.UserUpdateParams
import com.sendbird.android.push.PushTokenRegistrationStatus
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.user.User
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Bridges the callback form of addFriends into a suspend call. The ApiResult.Success branch resumes the
 * caller with result.value. The ApiResult.Failure branch rethrows result.exception at the caller's await point, so
 * callers handle it with try/catch rather than a callback.
 */
suspend fun SendbirdChat.awaitAddFriends(userIds: List<String>): List<User> {
    // suspendCoroutine passes the continuation to the block and suspends until something resumes
    // it. Resuming the same continuation twice throws IllegalStateException, so the member's
    // callback has to fire once per call. suspendCoroutine is not cancellable, so cancelling the
    // calling coroutine does not end this wait; the caller stays suspended until the callback
    // runs. Every await function in this file inherits both rules.
    return suspendCoroutine { continuation ->
        addFriends(userIds) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as List<User>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Completion-only wrapper that returns Unit. The member allowFriendDiscovery gets the Boolean and
 * a handler built from the continuation. Because a handler argument is present, this is a
 * two-argument call, so it cannot bind to the one-argument deprecated extension
 * allowFriendDiscovery near the end of the file, which forwards back into this function.
 */
suspend fun SendbirdChat.awaitAllowFriendDiscovery(allow: Boolean) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        // The handler from continueFromCompletionHandler is the member's last argument and is the
        // only thing that can end this suspension. How a reported error becomes a thrown exception
        // is decided inside that function, not here.
        allowFriendDiscovery(allow, completionHandler)
    }
}

/**
 * Every parameter except userId has a default. Any call that names type, or passes an
 * AuthTokenType as the third argument, can bind only to this overload, because the shorter
 * overload below has no type parameter. AuthResult.Success's authUser becomes the return value.
 */
suspend fun SendbirdChat.awaitAuthenticate(userId: String, accessToken: String? = null, type: AuthTokenType = AuthTokenType.SESSION_TOKEN, sessionKey: String? = null): AuthUser2 {
    // Uses the AuthResult result types, not ApiResult.
    return suspendCoroutine { continuation ->
        authenticate(userId, accessToken, type, sessionKey) { result ->
            when (result) {
                is AuthResult.Success -> continuation.resume(result.authUser)
                is AuthResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Shorter overload with no type parameter; it supplies AuthTokenType.SESSION_TOKEN and forwards
 * positionally. Example: awaitAuthenticate("u1", "t", "k") cannot bind to the longer overload,
 * whose third parameter is an AuthTokenType, so it lands here. It then calls the longer one as
 * ("u1", "t", SESSION_TOKEN, "k"). Whichever overload a call with only userId picks, the token
 * type ends up as SESSION_TOKEN.
 */
suspend fun SendbirdChat.awaitAuthenticate(userId: String, accessToken: String? = null, sessionKey: String? = null): AuthUser2 {
    // Four positional arguments with an AuthTokenType third match only the longer overload, so
    // this call cannot loop back into itself.
    return awaitAuthenticate(userId, accessToken, AuthTokenType.SESSION_TOKEN, sessionKey)
}

/**
 * The explicit User return type keeps the deprecated form's signature equal to awaitBlockUser's,
 * so replacing one with the other does not change the caller's types.
 */
@Deprecated(message = "Use awaitBlockUser", replaceWith = ReplaceWith("awaitBlockUser(userId)"))
suspend fun SendbirdChat.blockUser(userId: String): User = awaitBlockUser(userId)

/**
 * The trailing lambda makes this a two-argument call, so it reaches the member blockUser and not
 * the one-argument deprecated extension just above, which calls this function. In the Success
 * branch result.value is cast to User before resuming.
 */
suspend fun SendbirdChat.awaitBlockUser(userId: String): User {
    return suspendCoroutine { continuation ->
        blockUser(userId) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as User)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * No return type is written; it is inferred from awaitClearCachedData as Unit.
 */
@Deprecated(message = "Use awaitClearCachedData", replaceWith = ReplaceWith("awaitClearCachedData(context)"))
suspend fun SendbirdChat.clearCachedData(context: Context) = awaitClearCachedData(context)

/**
 * The member is called as SendbirdChat.clearCachedData, qualified by the type name, instead of on
 * the implicit receiver as most calls here are. With the Context and the handler as two arguments,
 * it cannot match the one-argument deprecated clearCachedData above.
 */
suspend fun SendbirdChat.awaitClearCachedData(context: Context) {
    return suspendCoroutine { continuation ->
        SendbirdChat.clearCachedData(
            context,
            continuation.continueFromCompletionHandler(),
        )
    }
}

@Deprecated(message = "Use awaitClearCachedMessages", replaceWith = ReplaceWith("awaitClearCachedMessages(channelUrl)"))
suspend fun SendbirdChat.clearCachedMessages(channelUrl: String) = awaitClearCachedMessages(channelUrl)

/**
 * Same shape as awaitClearCachedData: a qualified call taking channelUrl plus the completion
 * handler. A caller awaiting this does not continue until that handler resumes the continuation.
 */
suspend fun SendbirdChat.awaitClearCachedMessages(channelUrl: String) {
    return suspendCoroutine { continuation ->
        SendbirdChat.clearCachedMessages(
            channelUrl,
            continuation.continueFromCompletionHandler(),
        )
    }
}

/**
 * Takes the same four parameters and defaults as awaitConnect and forwards them in order. Example:
 * connect("u1") reaches awaitConnect with accessToken, wsHost and apiHost all null.
 */
@Deprecated("Use awaitConnect", ReplaceWith("awaitConnect(userId, accessToken, wsHost, apiHost)"))
suspend fun SendbirdChat.connect(userId: String, accessToken: String? = null, wsHost: String? = null, apiHost: String? = null): AuthUser2 {
    return awaitConnect(userId, accessToken, wsHost, apiHost)
}

/**
 * Uses the same AuthResult result types as awaitAuthenticate. A null wsHost or apiHost is forwarded
 * as null.
 */
suspend fun SendbirdChat.awaitConnect(userId: String, accessToken: String? = null, wsHost: String? = null, apiHost: String? = null): AuthUser2 {
    // Four values plus the trailing lambda make five arguments, so this resolves to the member
    // connect and not to the four-parameter deprecated extension above, which forwards here. On
    // AuthResult.Success the authUser is returned exactly as the callback gave it.
    return suspendCoroutine { continuation ->
        connect(userId, accessToken, wsHost, apiHost) { result ->
            when (result) {
                is AuthResult.Success -> continuation.resume(result.authUser)
                is AuthResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Expression-bodied forwarder with an inferred Unit type; userId is passed on unchanged.
 */
@Deprecated(message = "Use awaitDeleteFriend", replaceWith = ReplaceWith("awaitDeleteFriend(userId)"))
suspend fun SendbirdChat.deleteFriend(userId: String) = awaitDeleteFriend(userId)

/**
 * Completion-only call. The member deleteFriend gets userId and the handler, and this function
 * returns Unit once that handler resumes the continuation.
 */
suspend fun SendbirdChat.awaitDeleteFriend(userId: String) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriend(userId, completionHandler)
    }
}

/**
 * Plural form; its ReplaceWith keeps the argument name keys so the IDE rewrite is a direct rename.
 */
@Deprecated("Use awaitDeleteFriendDiscoveries", ReplaceWith("awaitDeleteFriendDiscoveries(keys)"))
suspend fun SendbirdChat.deleteFriendDiscoveries(keys: List<String>) = awaitDeleteFriendDiscoveries(keys)

/**
 * Sends the whole keys list in one member call. The singular awaitDeleteFriendDiscovery below
 * sends one key. An empty list is passed through as given; what the member does with it is decided
 * there.
 */
suspend fun SendbirdChat.awaitDeleteFriendDiscoveries(keys: List<String>) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriendDiscoveries(keys, completionHandler)
    }
}

@Deprecated("Use awaitDeleteFriendDiscovery", ReplaceWith("awaitDeleteFriendDiscovery(key)"))
suspend fun SendbirdChat.deleteFriendDiscovery(key: String) = awaitDeleteFriendDiscovery(key)

/**
 * Single-key counterpart of awaitDeleteFriendDiscoveries, with the same handler path and no return
 * value.
 */
suspend fun SendbirdChat.awaitDeleteFriendDiscovery(key: String) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriendDiscovery(key, completionHandler)
    }
}

@Deprecated("Use awaitDeleteFriends", ReplaceWith("awaitDeleteFriends(userIds)"))
suspend fun SendbirdChat.deleteFriends(userIds: List<String>) = awaitDeleteFriends(userIds)

/**
 * Batch counterpart of awaitDeleteFriend. The whole userIds list goes to one member call with one
 * handler. Since the continuation can be resumed only once, the caller gets a single outcome for
 * the list, not one per id.
 */
suspend fun SendbirdChat.awaitDeleteFriends(userIds: List<String>) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriends(userIds, completionHandler)
    }
}

/**
 * Zero-argument deprecated disconnect. The body resolves to awaitDisconnect because that name
 * differs from the member's.
 */
@Deprecated("Use awaitDisconnect", ReplaceWith("awaitDisconnect()"))
suspend fun SendbirdChat.disconnect() = awaitDisconnect()

/**
 * Unlike the ApiResult wrappers, this one has no failure branch. The DisconnectHandler callback
 * only resumes with Unit, so nothing is rethrown from it. The caller moves on only when
 * onDisconnected runs.
 */
suspend fun SendbirdChat.awaitDisconnect() {
    return suspendCoroutine { continuation ->
        disconnect(object : DisconnectHandler {
            // DisconnectHandler is implemented as an anonymous object that overrides
            // onDisconnected rather than passed as a lambda. The object captures the continuation,
            // so each call gets its own handler.
            override fun onDisconnected() {
                // Resuming with Unit satisfies the Unit return of the enclosing suspend function.
                continuation.resume(Unit)
            }
        })
    }
}

@Deprecated(message = "Use awaitDisconnectWebSocket", replaceWith = ReplaceWith("awaitDisconnectWebSocket()"))
suspend fun SendbirdChat.disconnectWebSocket() = awaitDisconnectWebSocket()

/**
 * Same handler shape as awaitDisconnect. The two functions differ only in whether the member
 * disconnect or disconnectWebSocket is called.
 */
suspend fun SendbirdChat.awaitDisconnectWebSocket() {
    return suspendCoroutine { continuation ->
        disconnectWebSocket(object : DisconnectHandler {
            override fun onDisconnected() {
                continuation.resume(Unit)
            }
        })
    }
}

/**
 * Declares EmojiContainer so the deprecated form's signature matches awaitGetAllEmoji.
 */
@Deprecated("Use awaitGetAllEmoji", ReplaceWith("awaitGetAllEmoji()"))
suspend fun SendbirdChat.getAllEmoji(): EmojiContainer = awaitGetAllEmoji()

/**
 * The value-returning wrappers below follow this template: call the member with a trailing lambda,
 * cast result.value to the declared return type in Success, and rethrow result.exception in
 * Failure. Adding one means copying this shape and changing only the member call and the cast. The
 * cast must match the function's return type, because resume takes the continuation's type.
 */
suspend fun SendbirdChat.awaitGetAllEmoji(): EmojiContainer {
    return suspendCoroutine { continuation ->
        getAllEmoji { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as EmojiContainer)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Declares Boolean, the same type awaitGetAllowFriendDiscovery resolves to.
 */
@Deprecated("Use awaitGetAllowFriendDiscovery", ReplaceWith("awaitGetAllowFriendDiscovery()"))
suspend fun SendbirdChat.getAllowFriendDiscovery(): Boolean = awaitGetAllowFriendDiscovery()

/**
 * Returns the Boolean carried by result.value in the ApiResult.Success branch. The ApiResult.Failure branch throws and
 * yields no default value.
 */
suspend fun SendbirdChat.awaitGetAllowFriendDiscovery(): Boolean {
    return suspendCoroutine { continuation ->
        getAllowFriendDiscovery { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Boolean)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetChannelInvitationPreference", ReplaceWith("awaitGetChannelInvitationPreference()"))
suspend fun SendbirdChat.getChannelInvitationPreference(): Boolean = awaitGetChannelInvitationPreference()

/**
 * Reads the channel invitation preference as a Boolean from Success. Its setter,
 * awaitSetChannelInvitationPreference, appears further down and returns Unit.
 */
suspend fun SendbirdChat.awaitGetChannelInvitationPreference(): Boolean {
    return suspendCoroutine { continuation ->
        getChannelInvitationPreference { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Boolean)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Returns one DoNotDisturbResult value, not the separate hour, minute and timezone arguments that
 * awaitSetDoNotDisturb takes. The deprecated getDoNotDisturb that forwards here sits further down,
 * after the template functions.
 */
suspend fun SendbirdChat.awaitGetDoNotDisturb(): DoNotDisturbResult {
    return suspendCoroutine { continuation ->
        getDoNotDisturb { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as DoNotDisturbResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}


@Deprecated("Use awaitGetEmoji", ReplaceWith("awaitGetEmoji(key)"))
suspend fun SendbirdChat.getEmoji(key: String): Emoji = awaitGetEmoji(key)

/**
 * Looks up one emoji by a String key and casts the Success value to Emoji.
 */
suspend fun SendbirdChat.awaitGetEmoji(key: String): Emoji {
    return suspendCoroutine { continuation ->
        getEmoji(key) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Emoji)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetEmojiCategory", ReplaceWith("awaitGetEmojiCategory(categoryId)"))
suspend fun SendbirdChat.getEmojiCategory(categoryId: Long): EmojiCategory = awaitGetEmojiCategory(categoryId)

/**
 * Looks up by a Long categoryId, not a String key like awaitGetEmoji. The id is handed to the
 * member with no range check here.
 */
suspend fun SendbirdChat.awaitGetEmojiCategory(categoryId: Long): EmojiCategory {
    return suspendCoroutine { continuation ->
        getEmojiCategory(categoryId) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as EmojiCategory)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * The return type is given explicitly as FriendChangeLogsResult so the wrapper keeps the same signature as the
 * function it forwards to.
 */
@Deprecated("Use awaitGetFriendChangeLogsByToken", ReplaceWith("awaitGetFriendChangeLogsByToken(token)"))
suspend fun SendbirdChat.getFriendChangeLogsByToken(token: String): FriendChangeLogsResult {
    return awaitGetFriendChangeLogsByToken(token)
}

/**
 * The change-log readers in this file (friends, members, feed channels, group channels) share this
 * shape and differ only in the member called, the key argument and the cast type. The token String
 * is handed to the member unchanged.
 */
suspend fun SendbirdChat.awaitGetFriendChangeLogsByToken(token: String): FriendChangeLogsResult {
    return suspendCoroutine { continuation ->
        getFriendChangeLogsByToken(token) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as FriendChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * The return type is inferred from awaitGetGlobalNotificationChannelSetting, so it is GlobalNotificationChannelSetting.
 */
@Deprecated("Use awaitGetGlobalNotificationChannelSetting", ReplaceWith("awaitGetGlobalNotificationChannelSetting()"))
suspend fun SendbirdChat.getGlobalNotificationChannelSetting() = awaitGetGlobalNotificationChannelSetting()

/**
 * Takes no arguments, so the trailing lambda is the only argument to
 * getGlobalNotificationChannelSetting.
 */
suspend fun SendbirdChat.awaitGetGlobalNotificationChannelSetting(): GlobalNotificationChannelSetting {
    return suspendCoroutine { continuation ->
        getGlobalNotificationChannelSetting { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as GlobalNotificationChannelSetting)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Forwards the MyMemberStateFilter unchanged; the count comes back as a plain Int.
 */
@Deprecated("Use awaitGetGroupChannelCount", ReplaceWith("awaitGetGroupChannelCount(filter)"))
suspend fun SendbirdChat.getGroupChannelCount(filter: MyMemberStateFilter): Int = awaitGetGroupChannelCount(filter)

/**
 * Resolves to the Int count from the ApiResult.Success branch. Failures throw rather than returning a
 * sentinel such as zero.
 */
suspend fun SendbirdChat.awaitGetGroupChannelCount(filter: MyMemberStateFilter): Int {
    return suspendCoroutine { continuation ->
        getGroupChannelCount(filter) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Int)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMembersChangeLogsByToken", ReplaceWith("awaitGetMembersChangeLogsByToken(token)"))
suspend fun SendbirdChat.getMembersChangeLogsByToken(token: String): MemberChangeLogsResult = awaitGetMembersChangeLogsByToken(token)

/**
 * Token variant of the member change-log read; the timestamp variant below resolves to the same
 * MemberChangeLogsResult type.
 */
suspend fun SendbirdChat.awaitGetMembersChangeLogsByToken(token: String): MemberChangeLogsResult {
    return suspendCoroutine { continuation ->
        getMembersChangeLogsByToken(token) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as MemberChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMembersChangeLogsByTs", ReplaceWith("awaitGetMembersChangeLogsByTs(timestamp)"))
suspend fun SendbirdChat.getMembersChangeLogsByTs(timestamp: Long): MemberChangeLogsResult = awaitGetMembersChangeLogsByTs(timestamp)

/**
 * Timestamp counterpart of awaitGetMembersChangeLogsByToken. The Long is handed to the member with
 * no unit conversion or range check here.
 */
suspend fun SendbirdChat.awaitGetMembersChangeLogsByTs(timestamp: Long): MemberChangeLogsResult {
    return suspendCoroutine { continuation ->
        getMembersChangeLogsByTs(timestamp) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as MemberChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMessageTemplate", ReplaceWith("awaitGetMessageTemplate(templateKey)"))
suspend fun SendbirdChat.getMessageTemplate(templateKey: String): MessageTemplate = awaitGetMessageTemplate(templateKey)

/**
 * Fetches a single MessageTemplate by templateKey. The list form, awaitGetMessageTemplatesByToken,
 * returns MessageTemplatesResult instead.
 */
suspend fun SendbirdChat.awaitGetMessageTemplate(templateKey: String): MessageTemplate {
    return suspendCoroutine { continuation ->
        getMessageTemplate(templateKey) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as MessageTemplate)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Declared on SendbirdChat.AIAgent, not SendbirdChat, so it is called on that receiver. It
 * resolves to AIAgentMessageTemplatesResult, a different type from the MessageTemplatesResult of
 * awaitGetMessageTemplatesByToken.
 */
suspend fun SendbirdChat.AIAgent.awaitGetMessageTemplateList(params: AIAgentMessageTemplateListParams): AIAgentMessageTemplatesResult {
    return suspendCoroutine { continuation ->
        getMessageTemplateList(params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as AIAgentMessageTemplatesResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Repeats the default MessageTemplateListParams() so the deprecated form can still be called with
 * a token alone. The instance built here is what reaches awaitGetMessageTemplatesByToken, so that
 * function's own default is not used on this path.
 */
@Deprecated("Use awaitGetMessageTemplatesByToken", ReplaceWith("awaitGetMessageTemplatesByToken(token, params)"))
suspend fun SendbirdChat.getMessageTemplatesByToken(token: String, params: MessageTemplateListParams = MessageTemplateListParams()): MessageTemplatesResult {
    return awaitGetMessageTemplatesByToken(token, params)
}

/**
 * The default MessageTemplateListParams() is evaluated on each call, so every call that omits params gets its own fresh
 * instance.
 */
suspend fun SendbirdChat.awaitGetMessageTemplatesByToken(token: String, params: MessageTemplateListParams = MessageTemplateListParams()): MessageTemplatesResult {
    return suspendCoroutine { continuation ->
        getMessageTemplatesByToken(token, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as MessageTemplatesResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Placed apart from awaitGetDoNotDisturb, which it calls with no arguments; its return type
 * matches.
 */
@Deprecated("Use awaitGetDoNotDisturb", ReplaceWith("awaitGetDoNotDisturb()"))
suspend fun SendbirdChat.getDoNotDisturb(): DoNotDisturbResult = awaitGetDoNotDisturb()

/**
 * Like the other deprecated change-log wrappers, it builds its own default
 * FeedChannelChangeLogsParams() and passes it on explicitly.
 */
@Deprecated("Use awaitGetMyFeedChannelChangeLogsByTimestamp", ReplaceWith("awaitGetMyFeedChannelChangeLogsByTimestamp(timestamp, params)"))
suspend fun SendbirdChat.getMyFeedChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: FeedChannelChangeLogsParams = FeedChannelChangeLogsParams(),
): FeedChannelChangeLogsResult {
    return awaitGetMyFeedChannelChangeLogsByTimestamp(timestamp, params)
}

suspend fun SendbirdChat.awaitGetMyFeedChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: FeedChannelChangeLogsParams = FeedChannelChangeLogsParams(),
): FeedChannelChangeLogsResult {
    // The arguments are split across lines but keep the usual order: timestamp, params, then the
    // callback lambda as the trailing argument.
    return suspendCoroutine { continuation ->
        getMyFeedChannelChangeLogsByTimestamp(
            timestamp,
            params,
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as FeedChannelChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMyFeedChannelChangeLogsByToken", ReplaceWith("awaitGetMyFeedChannelChangeLogsByToken(token, params)"))
suspend fun SendbirdChat.getMyFeedChannelChangeLogsByToken(
    token: String,
    params: FeedChannelChangeLogsParams = FeedChannelChangeLogsParams(),
): FeedChannelChangeLogsResult {
    return awaitGetMyFeedChannelChangeLogsByToken(token, params)
}

/**
 * Token variant of the feed channel change-log read. The default params object is created per call
 * when omitted, and the result is cast to FeedChannelChangeLogsResult like the timestamp variant
 * above.
 */
suspend fun SendbirdChat.awaitGetMyFeedChannelChangeLogsByToken(
    token: String,
    params: FeedChannelChangeLogsParams = FeedChannelChangeLogsParams(),
): FeedChannelChangeLogsResult {
    return suspendCoroutine { continuation ->
        getMyFeedChannelChangeLogsByToken(token, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as FeedChannelChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Passes its own GroupChannelChangeLogsParams() default straight through, so the callee's default
 * is not used for calls made through here.
 */
@Deprecated("Use awaitGetMyGroupChannelChangeLogsByTimestamp", ReplaceWith("awaitGetMyGroupChannelChangeLogsByTimestamp(timestamp, params)"))
suspend fun SendbirdChat.getMyGroupChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: GroupChannelChangeLogsParams = GroupChannelChangeLogsParams(),
): GroupChannelChangeLogsResult {
    return awaitGetMyGroupChannelChangeLogsByTimestamp(timestamp, params)
}

/**
 * GroupChannelChangeLogsParams() is built fresh on every call that leaves params out.
 */
suspend fun SendbirdChat.awaitGetMyGroupChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: GroupChannelChangeLogsParams = GroupChannelChangeLogsParams(),
): GroupChannelChangeLogsResult {
    // Casts to GroupChannelChangeLogsResult, the same type the token variant below returns, so
    // callers can treat both results alike.
    return suspendCoroutine { continuation ->
        getMyGroupChannelChangeLogsByTimestamp(timestamp, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as GroupChannelChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMyGroupChannelChangeLogsByToken", ReplaceWith("awaitGetMyGroupChannelChangeLogsByToken(token, params)"))
suspend fun SendbirdChat.getMyGroupChannelChangeLogsByToken(
    token: String,
    params: GroupChannelChangeLogsParams = GroupChannelChangeLogsParams(),
): GroupChannelChangeLogsResult {
    return awaitGetMyGroupChannelChangeLogsByToken(token, params)
}

/**
 * Token variant of the group channel change-log read. Apart from the key argument, it matches the
 * timestamp variant.
 */
suspend fun SendbirdChat.awaitGetMyGroupChannelChangeLogsByToken(
    token: String,
    params: GroupChannelChangeLogsParams = GroupChannelChangeLogsParams(),
): GroupChannelChangeLogsResult {
    return suspendCoroutine { continuation ->
        getMyGroupChannelChangeLogsByToken(token, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as GroupChannelChangeLogsResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetMyPushTokensByToken", ReplaceWith("awaitGetMyPushTokensByToken(token, tokenType)"))
suspend fun SendbirdChat.getMyPushTokensByToken(token: String, tokenType: PushTokenType): PushTokenResult = awaitGetMyPushTokensByToken(token, tokenType)

/**
 * The parameter is named tokenType here, while the HMS counterpart below names it type. Both are
 * passed to the member as its second argument.
 */
suspend fun SendbirdChat.awaitGetMyPushTokensByToken(token: String, tokenType: PushTokenType): PushTokenResult {
    return suspendCoroutine { continuation ->
        getMyPushTokensByToken(token, tokenType) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as PushTokenResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * The parameter is named token and is forwarded as the single key argument of
 * awaitGetNotificationTemplate.
 */
@Deprecated("Use awaitGetNotificationTemplate", ReplaceWith("awaitGetNotificationTemplate(token)"))
suspend fun SendbirdChat.getNotificationTemplate(token: String): NotificationTemplate = awaitGetNotificationTemplate(token)

/**
 * Fetches one NotificationTemplate by its String argument and casts the Success value to that
 * type.
 */
suspend fun SendbirdChat.awaitGetNotificationTemplate(token: String): NotificationTemplate {
    return suspendCoroutine { continuation ->
        getNotificationTemplate(token) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as NotificationTemplate)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Expression body on the following line. It passes its own default
 * NotificationTemplateListParams() explicitly.
 */
@Deprecated("Use awaitGetNotificationTemplateListByToken", ReplaceWith("awaitGetNotificationTemplateListByToken(token, params)"))
suspend fun SendbirdChat.getNotificationTemplateListByToken(token: String, params: NotificationTemplateListParams = NotificationTemplateListParams()): NotificationTemplateListResult =
    awaitGetNotificationTemplateListByToken(token, params)

/**
 * A fresh NotificationTemplateListParams() is built for each call that omits params. The result is
 * cast to NotificationTemplateListResult.
 */
suspend fun SendbirdChat.awaitGetNotificationTemplateListByToken(token: String, params: NotificationTemplateListParams = NotificationTemplateListParams()): NotificationTemplateListResult {
    return suspendCoroutine { continuation ->
        getNotificationTemplateListByToken(token, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as NotificationTemplateListResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetPushSound", ReplaceWith("awaitGetPushSound()"))
suspend fun SendbirdChat.getPushSound(): String = awaitGetPushSound()

/**
 * Resolves to a String taken as is from Success. An empty String is returned like any other value,
 * and only ApiResult.Failure throws.
 */
suspend fun SendbirdChat.awaitGetPushSound(): String {
    return suspendCoroutine { continuation ->
        getPushSound { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as String)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetPushTemplate", ReplaceWith("awaitGetPushTemplate()"))
suspend fun SendbirdChat.getPushTemplate(): String = awaitGetPushTemplate()

/**
 * Same shape as awaitGetPushSound: no arguments, and a String from the Success branch.
 */
suspend fun SendbirdChat.awaitGetPushTemplate(): String {
    return suspendCoroutine { continuation ->
        getPushTemplate { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as String)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetPushTriggerOption", ReplaceWith("awaitGetPushTriggerOption()"))
suspend fun SendbirdChat.getPushTriggerOption(): SendbirdChat.PushTriggerOption = awaitGetPushTriggerOption()

/**
 * Casts to the nested type SendbirdChat.PushTriggerOption, the same type that
 * awaitSetPushTriggerOption takes.
 */
suspend fun SendbirdChat.awaitGetPushTriggerOption(): SendbirdChat.PushTriggerOption {
    return suspendCoroutine { continuation ->
        getPushTriggerOption { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as SendbirdChat.PushTriggerOption)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * No deprecated wrapper forwards here. An empty list from Success is returned as a normal result,
 * not treated as a failure.
 */
suspend fun SendbirdChat.awaitGetReportCategoryInfoList(): List<ReportCategoryInfo> {
    return suspendCoroutine { continuation ->
        getReportCategoryInfoList { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as List<ReportCategoryInfo>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetSnoozePeriod", ReplaceWith("awaitGetSnoozePeriod()"))
suspend fun SendbirdChat.getSnoozePeriod(): SnoozePeriodResult = awaitGetSnoozePeriod()

/**
 * Returns the SnoozePeriodResult from Success. The setter, awaitSetSnoozePeriod, takes enable,
 * startTs and endTs separately.
 */
suspend fun SendbirdChat.awaitGetSnoozePeriod(): SnoozePeriodResult {
    return suspendCoroutine { continuation ->
        getSnoozePeriod { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as SnoozePeriodResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitRegisterPushToken", ReplaceWith("awaitRegisterPushToken(token, unique)"))
suspend fun SendbirdChat.registerPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return awaitRegisterPushToken(token, unique)
}

/**
 * unique defaults to false, so awaitRegisterPushToken("tok") calls the member with ("tok", false).
 * The PushTokenRegistrationStatus from Success is returned as is. Callers must inspect it
 * themselves, because only ApiResult.Failure throws here.
 */
suspend fun SendbirdChat.awaitRegisterPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return suspendCoroutine { continuation ->
        registerPushToken(token, unique) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as PushTokenRegistrationStatus)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetTotalScheduledMessageCount", ReplaceWith("awaitGetTotalScheduledMessageCount(params)"))
suspend fun SendbirdChat.getTotalScheduledMessageCount(params: TotalScheduledMessageCountParams): Int = awaitGetTotalScheduledMessageCount(params)

/**
 * The params object is required here; no default is given, unlike the unread-count functions
 * below.
 */
suspend fun SendbirdChat.awaitGetTotalScheduledMessageCount(params: TotalScheduledMessageCountParams): Int {
    return suspendCoroutine { continuation ->
        getTotalScheduledMessageCount(params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Int)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated(message = "Use awaitGetTotalUnreadChannelCount", replaceWith = ReplaceWith("awaitGetTotalUnreadChannelCount(params)"))
suspend fun SendbirdChat.getTotalUnreadChannelCount(params: GroupChannelTotalUnreadChannelCountParams = GroupChannelTotalUnreadChannelCountParams()): Int = awaitGetTotalUnreadChannelCount(params)

/**
 * Builds a GroupChannelTotalUnreadChannelCountParams() per call when omitted. The Success value is
 * cast to Int.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadChannelCount(params: GroupChannelTotalUnreadChannelCountParams = GroupChannelTotalUnreadChannelCountParams()): Int {
    return suspendCoroutine { continuation ->
        getTotalUnreadChannelCount(
            params,
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Int)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Passes its own default params explicitly to awaitGetTotalUnreadMessageCount.
 */
@Deprecated("Use awaitGetTotalUnreadMessageCount", ReplaceWith("awaitGetTotalUnreadMessageCount(params)"))
suspend fun SendbirdChat.getTotalUnreadMessageCount(params: GroupChannelTotalUnreadMessageCountParams = GroupChannelTotalUnreadMessageCountParams()): UnreadMessageCountResult = awaitGetTotalUnreadMessageCount(params)

/**
 * Resolves to UnreadMessageCountResult, not Int, unlike awaitGetTotalUnreadChannelCount.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadMessageCount(params: GroupChannelTotalUnreadMessageCountParams = GroupChannelTotalUnreadMessageCountParams()): UnreadMessageCountResult {
    // The GroupChannelTotalUnreadMessageCountParams() default is created per call. Callers going
    // through the deprecated wrapper above get that wrapper's instance instead.
    return suspendCoroutine { continuation ->
        getTotalUnreadMessageCount(params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as UnreadMessageCountResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Takes no parameters and has no deprecated wrapper. It resolves to an Int, like
 * awaitGetTotalUnreadChannelCount.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadNotificationCount(): Int {
    return suspendCoroutine { continuation ->
        getTotalUnreadNotificationCount { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Int)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitGetUIKitConfiguration", ReplaceWith("awaitGetUIKitConfiguration()"))
suspend fun SendbirdChat.getUIKitConfiguration(): UIKitConfiguration = awaitGetUIKitConfiguration()

/**
 * Takes no arguments; the UIKitConfiguration from Success is returned unchanged.
 */
suspend fun SendbirdChat.awaitGetUIKitConfiguration(): UIKitConfiguration {
    return suspendCoroutine { continuation ->
        getUIKitConfiguration { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as UIKitConfiguration)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * The ReplaceWith target is the keys overload, which is itself marked deprecated. The
 * UnreadItemCountParams overload is the one without a deprecation mark.
 */
@Deprecated("Use awaitGetUnreadItemCount", ReplaceWith("awaitGetUnreadItemCount(keys)"))
suspend fun SendbirdChat.getUnreadItemCount(keys: Collection<UnreadItemKey>): Map<UnreadItemKey, Int> = awaitGetUnreadItemCount(keys)

/**
 * Deprecated with no replacement named. The non-deprecated overload below takes UnreadItemCountParams in place of
 * the collection of keys.
 */
@Deprecated("Deprecated")
suspend fun SendbirdChat.awaitGetUnreadItemCount(keys: Collection<UnreadItemKey>): Map<UnreadItemKey, Int> {
    // Same cast and failure handling as the params overload below. Only the argument passed to
    // getUnreadItemCount differs, and its type picks the member overload.
    return suspendCoroutine { continuation ->
        getUnreadItemCount(keys) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<UnreadItemKey, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Overload resolution chooses this function for an UnreadItemCountParams argument. A
 * Collection<UnreadItemKey> selects the deprecated overload above. Both return the Map cast from
 * result.value.
 */
suspend fun SendbirdChat.awaitGetUnreadItemCount(params: UnreadItemCountParams): Map<UnreadItemKey, Int> {
    return suspendCoroutine { continuation ->
        getUnreadItemCount(params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<UnreadItemKey, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Not a suspend function: it returns the Flow from initFlow. Nothing runs until that Flow is
 * collected.
 */
@Deprecated("Use initFlow", ReplaceWith("initFlow(initParams)"))
fun SendbirdChat.init(initParams: InitParams): Flow<ConnectionEvent> = initFlow(initParams)

/**
 * callbackFlow is cold, so each collection runs this block again. Two collectors call init twice
 * with the same InitParams. The flow stays open until the collector cancels or the channel is
 * closed.
 */
fun SendbirdChat.initFlow(initParams: InitParams): Flow<ConnectionEvent> = callbackFlow {
    // ChannelEventHandler is given this callbackFlow's ProducerScope. The block sends nothing
    // itself, so ConnectionEvent values reach the collector only through that handler.
    init(initParams, ChannelEventHandler(this))
    // Required by callbackFlow: if the block returned without awaitClose, collection would fail
    // with IllegalStateException. No cleanup block is passed, so closing the flow runs nothing
    // further here.
    awaitClose()
}

/**
 * Named with a Suspend suffix rather than the member's name, unlike the other deprecated wrappers,
 * yet it forwards the same way.
 */
@Deprecated(message = "Use awaitMarkAsDelivered", replaceWith = ReplaceWith("awaitMarkAsDelivered(messageIds)"))
suspend fun SendbirdChat.markAsDeliveredSuspend(messageIds: Map<String, String>) = awaitMarkAsDelivered(messageIds)

/**
 * The Map<String, String> is handed to markAsDelivered unchanged, together with the completion
 * handler.
 */
suspend fun SendbirdChat.awaitMarkAsDelivered(messageIds: Map<String, String>) {
    return suspendCoroutine { continuation ->
        markAsDelivered(messageIds, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitMarkAsRead", ReplaceWith("awaitMarkAsRead(channelUrls)"))
suspend fun SendbirdChat.markAsRead(channelUrls: List<String>) = awaitMarkAsRead(channelUrls)

/**
 * Called as SendbirdChat.markAsRead, qualified like the clearCached calls, with the channel URL
 * list and the completion handler.
 */
suspend fun SendbirdChat.awaitMarkAsRead(channelUrls: List<String>) {
    return suspendCoroutine { continuation ->
        SendbirdChat.markAsRead(channelUrls, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitMarkAsReadAll", ReplaceWith("awaitMarkAsReadAll()"))
suspend fun SendbirdChat.markAsReadAll() = awaitMarkAsReadAll()

/**
 * Takes no input; the completion handler is the member's only argument.
 */
suspend fun SendbirdChat.awaitMarkAsReadAll() {
    return suspendCoroutine { continuation ->
        markAsReadAll(continuation.continueFromCompletionHandler())
    }
}

/**
 * Resolves to the String from result.value. Declared only on SendbirdChat.AIAgent.
 */
suspend fun SendbirdChat.AIAgent.awaitRequestMessengerSettings(params: MessengerSettingsParams): String {
    return suspendCoroutine { continuation ->
        requestMessengerSettings(params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as String)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

@Deprecated("Use awaitSetChannelInvitationPreference", ReplaceWith("awaitSetChannelInvitationPreference(enable)"))
suspend fun SendbirdChat.setChannelInvitationPreference(enable: Boolean) = awaitSetChannelInvitationPreference(enable)

/**
 * The Boolean goes to the member first and the completion handler last. The matching getter,
 * awaitGetChannelInvitationPreference, appears earlier.
 */
suspend fun SendbirdChat.awaitSetChannelInvitationPreference(enable: Boolean) {
    return suspendCoroutine { continuation ->
        setChannelInvitationPreference(enable, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetDoNotDisturb", ReplaceWith("awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)"))
suspend fun SendbirdChat.setDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)
}

/**
 * The six values are passed positionally in the member's order: on flag, start hour, start minute,
 * end hour, end minute, timezone. Swapping startMin and endHour would still compile, since both
 * are Int, so keep the order aligned with the member.
 */
suspend fun SendbirdChat.awaitSetDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    return suspendCoroutine { continuation ->
        setDoNotDisturb(
            isDoNotDisturbOn,
            startHour,
            startMin,
            endHour,
            endMin,
            timezone,
            continuation.continueFromCompletionHandler()
        )
    }
}

@Deprecated("Use awaitSetPushSound", ReplaceWith("awaitSetPushSound(sound)"))
suspend fun SendbirdChat.setPushSound(sound: String) = awaitSetPushSound(sound)

/**
 * Sends the sound String with the completion handler. The getter awaitGetPushSound reads the value
 * back.
 */
suspend fun SendbirdChat.awaitSetPushSound(sound: String) {
    return suspendCoroutine { continuation ->
        setPushSound(sound, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetPushTemplate", ReplaceWith("awaitSetPushTemplate(template)"))
suspend fun SendbirdChat.setPushTemplate(template: String) = awaitSetPushTemplate(template)

/**
 * Setter counterpart of awaitGetPushTemplate; the String is passed to the member unchanged.
 */
suspend fun SendbirdChat.awaitSetPushTemplate(template: String) {
    return suspendCoroutine { continuation ->
        setPushTemplate(template, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetPushTriggerOption", ReplaceWith("awaitSetPushTriggerOption(pushTriggerOption)"))
suspend fun SendbirdChat.setPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) = awaitSetPushTriggerOption(pushTriggerOption)

/**
 * Takes the same SendbirdChat.PushTriggerOption type that awaitGetPushTriggerOption returns.
 */
suspend fun SendbirdChat.awaitSetPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) {
    return suspendCoroutine { continuation ->
        setPushTriggerOption(pushTriggerOption, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetSnoozePeriod", ReplaceWith("awaitSetSnoozePeriod(enable, startTs, endTs)"))
suspend fun SendbirdChat.setSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) = awaitSetSnoozePeriod(enable, startTs, endTs)

/**
 * startTs and endTs are Longs passed through unchanged, followed by the enable flag's handler. No
 * ordering check between them happens in this function.
 */
suspend fun SendbirdChat.awaitSetSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) {
    return suspendCoroutine { continuation ->
        setSnoozePeriod(enable, startTs, endTs, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnblockUser", ReplaceWith("awaitUnblockUser(userId)"))
suspend fun SendbirdChat.unblockUser(userId: String) = awaitUnblockUser(userId)

/**
 * Completion-only: unlike awaitBlockUser, it returns Unit and not a User.
 */
suspend fun SendbirdChat.awaitUnblockUser(userId: String) {
    return suspendCoroutine { continuation ->
        unblockUser(userId, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnregisterPushToken", ReplaceWith("awaitUnregisterPushToken(token)"))
suspend fun SendbirdChat.unregisterPushToken(token: String) = awaitUnregisterPushToken(token)

/**
 * Removes one token by value. awaitUnregisterPushTokenAll below takes no token at all.
 */
suspend fun SendbirdChat.awaitUnregisterPushToken(token: String) {
    return suspendCoroutine { continuation ->
        unregisterPushToken(token, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnregisterPushTokenAll", ReplaceWith("awaitUnregisterPushTokenAll()"))
suspend fun SendbirdChat.unregisterPushTokenAll() = awaitUnregisterPushTokenAll()

/**
 * The handler is the member's only argument.
 */
suspend fun SendbirdChat.awaitUnregisterPushTokenAll() {
    return suspendCoroutine { continuation ->
        unregisterPushTokenAll(continuation.continueFromCompletionHandler())
    }
}

/**
 * The ReplaceWith names params, matching the UserUpdateParams overload rather than the keys
 * overload.
 */
@Deprecated("Use awaitUpdateCurrentUserInfo", ReplaceWith("awaitUpdateCurrentUserInfo(params)"))
suspend fun SendbirdChat.updateCurrentUserInfo(params: UserUpdateParams) = awaitUpdateCurrentUserInfo(params)

/**
 * Takes UserUpdateParams. The List<String> overload below goes to a different member overload.
 */
suspend fun SendbirdChat.awaitUpdateCurrentUserInfo(params: UserUpdateParams) {
    return suspendCoroutine { continuation ->
        updateCurrentUserInfo(params, continuation.continueFromCompletionHandler())
    }
}

/**
 * This keys-based overload shares its name with the UserUpdateParams version. Only the parameter type decides
 * which member updateCurrentUserInfo is called.
 */
suspend fun SendbirdChat.awaitUpdateCurrentUserInfo(keys: List<String>) {
    return suspendCoroutine { continuation ->
        updateCurrentUserInfo(keys, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUploadFriendDiscoveries", ReplaceWith("awaitUploadFriendDiscoveries(discoveries)"))
suspend fun SendbirdChat.uploadFriendDiscoveries(discoveries: Map<String, String>) = awaitUploadFriendDiscoveries(discoveries)

/**
 * The Map<String, String> goes to the member in one call with one handler, so the caller sees a
 * single outcome for all entries.
 */
suspend fun SendbirdChat.awaitUploadFriendDiscoveries(discoveries: Map<String, String>) {
    return suspendCoroutine { continuation ->
        uploadFriendDiscoveries(discoveries, continuation.continueFromCompletionHandler())
    }
}

/**
 * Forwards to awaitAddFriends, which returns the List<User> from result.value.
 */
@Deprecated("Use awaitAddFriends", ReplaceWith("awaitAddFriends(userIds)"))
suspend fun SendbirdChat.addFriends(userIds: List<String>): List<User> = awaitAddFriends(userIds)

/**
 * Inferred Unit return, forwarded with the same Boolean.
 */
@Deprecated("Use awaitAllowFriendDiscovery", ReplaceWith("awaitAllowFriendDiscovery(allow)"))
suspend fun SendbirdChat.allowFriendDiscovery(allow: Boolean) = awaitAllowFriendDiscovery(allow)

/**
 * Passes three values positionally. The third is a String?, so the call binds to the shorter
 * awaitAuthenticate overload, which adds AuthTokenType.SESSION_TOKEN. Example:
 * authenticateFeed("u1") ends as the member call authenticate("u1", null, SESSION_TOKEN, null).
 */
@Deprecated("Use awaitAuthenticate", ReplaceWith("awaitAuthenticate(userId, accessToken, sessionKey)"))
suspend fun SendbirdChat.authenticateFeed(
    userId: String,
    accessToken: String? = null,
    sessionKey: String? = null
): AuthUser2 {
    return awaitAuthenticate(userId, accessToken, sessionKey)
}

/**
 * Start of the SendbirdChat.HMS counterparts of the push and notification settings functions
 * above. Each calls the same-named member on the HMS receiver with the same result handling. The
 * two sets share no code, so each pair is edited separately.
 */
suspend fun SendbirdChat.HMS.awaitGetDoNotDisturb(): DoNotDisturbResult {
    return suspendCoroutine { continuation ->
        getDoNotDisturb { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as DoNotDisturbResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Names the second parameter type rather than tokenType, and the HMS deprecated wrapper forwards
 * it by that name.
 */
suspend fun SendbirdChat.HMS.awaitGetMyPushTokensByToken(token: String, type: PushTokenType): PushTokenResult {
    return suspendCoroutine { continuation ->
        getMyPushTokensByToken(token, type) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as PushTokenResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushSound(): String {
    return suspendCoroutine { continuation ->
        getPushSound { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as String)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushTemplate(): String {
    return suspendCoroutine { continuation ->
        getPushTemplate { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as String)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushTriggerOption(): SendbirdChat.PushTriggerOption {
    return suspendCoroutine { continuation ->
        getPushTriggerOption { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as SendbirdChat.PushTriggerOption)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Same cast as the SendbirdChat version; the member here is the one on the HMS receiver.
 */
suspend fun SendbirdChat.HMS.awaitGetSnoozePeriod(): SnoozePeriodResult {
    return suspendCoroutine { continuation ->
        getSnoozePeriod { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as SnoozePeriodResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * unique defaults to false here as well. awaitRegisterPushToken("tok") on an HMS receiver sends
 * ("tok", false).
 */
suspend fun SendbirdChat.HMS.awaitRegisterPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return suspendCoroutine { continuation ->
        registerPushToken(token, unique) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as PushTokenRegistrationStatus)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
}

/**
 * Same positional order as the SendbirdChat awaitSetDoNotDisturb. The four Int time arguments can
 * be swapped without a compile error, so keep them in the member's order.
 */
suspend fun SendbirdChat.HMS.awaitSetDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    return suspendCoroutine { continuation ->
        setDoNotDisturb(
            isDoNotDisturbOn,
            startHour,
            startMin,
            endHour,
            endMin,
            timezone,
            continuation.continueFromCompletionHandler()
        )
    }
}

/**
 * HMS setter with the completion handler last, like the SendbirdChat form.
 */
suspend fun SendbirdChat.HMS.awaitSetPushSound(sound: String) {
    return suspendCoroutine { continuation ->
        setPushSound(sound, continuation.continueFromCompletionHandler())
    }
}

suspend fun SendbirdChat.HMS.awaitSetPushTemplate(template: String) {
    return suspendCoroutine { continuation ->
        setPushTemplate(template, continuation.continueFromCompletionHandler())
    }
}

suspend fun SendbirdChat.HMS.awaitSetPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) {
    return suspendCoroutine { continuation ->
        setPushTriggerOption(pushTriggerOption, continuation.continueFromCompletionHandler())
    }
}

suspend fun SendbirdChat.HMS.awaitSetSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) {
    return suspendCoroutine { continuation ->
        setSnoozePeriod(enable, startTs, endTs, continuation.continueFromCompletionHandler())
    }
}

/**
 * Removes one token through the HMS member; the All variant below takes no token.
 */
suspend fun SendbirdChat.HMS.awaitUnregisterPushToken(token: String) {
    return suspendCoroutine { continuation ->
        unregisterPushToken(token, continuation.continueFromCompletionHandler())
    }
}

/**
 * The completion handler is the only argument to the HMS member.
 */
suspend fun SendbirdChat.HMS.awaitUnregisterPushTokenAll() {
    return suspendCoroutine { continuation ->
        unregisterPushTokenAll(continuation.continueFromCompletionHandler())
    }
}

/**
 * Inside an extension on SendbirdChat.HMS, the implicit receiver is the HMS instance, so this call
 * binds to the HMS awaitGetDoNotDisturb and not to the SendbirdChat one.
 */
@Deprecated("Use awaitGetDoNotDisturb", ReplaceWith("awaitGetDoNotDisturb()"))
suspend fun SendbirdChat.HMS.getDoNotDisturb(): DoNotDisturbResult = awaitGetDoNotDisturb()

/**
 * Forwards token and type in the same order the HMS await function declares them.
 */
@Deprecated("Use awaitGetMyPushTokensByToken", ReplaceWith("awaitGetMyPushTokensByToken(token, type)"))
suspend fun SendbirdChat.HMS.getMyPushTokensByToken(token: String, type: PushTokenType): PushTokenResult {
    return awaitGetMyPushTokensByToken(token, type)
}

@Deprecated("Use awaitGetPushSound", ReplaceWith("awaitGetPushSound()"))
suspend fun SendbirdChat.HMS.getPushSound(): String = awaitGetPushSound()

@Deprecated("Use awaitGetPushTemplate", ReplaceWith("awaitGetPushTemplate()"))
suspend fun SendbirdChat.HMS.getPushTemplate(): String = awaitGetPushTemplate()

@Deprecated("Use awaitGetPushTriggerOption", ReplaceWith("awaitGetPushTriggerOption()"))
suspend fun SendbirdChat.HMS.getPushTriggerOption(): SendbirdChat.PushTriggerOption = awaitGetPushTriggerOption()

@Deprecated("Use awaitGetSnoozePeriod", ReplaceWith("awaitGetSnoozePeriod()"))
suspend fun SendbirdChat.HMS.getSnoozePeriod(): SnoozePeriodResult = awaitGetSnoozePeriod()

/**
 * Repeats unique = false so the deprecated HMS form can still be called with a token alone.
 */
@Deprecated("Use awaitRegisterPushToken", ReplaceWith("awaitRegisterPushToken(token, unique)"))
suspend fun SendbirdChat.HMS.registerPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return awaitRegisterPushToken(token, unique)
}

/**
 * Block body with no return expression, so the function returns Unit after the awaited call
 * finishes.
 */
@Deprecated("Use awaitSetDoNotDisturb", ReplaceWith("awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)"))
suspend fun SendbirdChat.HMS.setDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)
}

@Deprecated("Use awaitSetPushSound", ReplaceWith("awaitSetPushSound(sound)"))
suspend fun SendbirdChat.HMS.setPushSound(sound: String) = awaitSetPushSound(sound)

@Deprecated("Use awaitSetPushTemplate", ReplaceWith("awaitSetPushTemplate(template)"))
suspend fun SendbirdChat.HMS.setPushTemplate(template: String) = awaitSetPushTemplate(template)

/**
 * Block body rather than an expression body; it still returns Unit once awaitSetPushTriggerOption
 * completes.
 */
@Deprecated("Use awaitSetPushTriggerOption", ReplaceWith("awaitSetPushTriggerOption(pushTriggerOption)"))
suspend fun SendbirdChat.HMS.setPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) {
    awaitSetPushTriggerOption(pushTriggerOption)
}

@Deprecated("Use awaitSetSnoozePeriod", ReplaceWith("awaitSetSnoozePeriod(enable, startTs, endTs)"))
suspend fun SendbirdChat.HMS.setSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) {
    awaitSetSnoozePeriod(enable, startTs, endTs)
}

@Deprecated("Use awaitUnregisterPushToken", ReplaceWith("awaitUnregisterPushToken(token)"))
suspend fun SendbirdChat.HMS.unregisterPushToken(token: String) = awaitUnregisterPushToken(token)

/**
 * Like the other wrappers it returns Unit, here through a block body rather than an expression.
 */
@Deprecated("Use awaitUnregisterPushTokenAll", ReplaceWith("awaitUnregisterPushTokenAll()"))
suspend fun SendbirdChat.HMS.unregisterPushTokenAll() {
    awaitUnregisterPushTokenAll()
}

/**
 * Forwards to the List<String> overload of awaitUpdateCurrentUserInfo, not the UserUpdateParams one.
 */
@Deprecated("Use awaitUpdateCurrentUserInfo", ReplaceWith("awaitUpdateCurrentUserInfo(keys)"))
suspend fun SendbirdChat.updateCurrentUserInfo(keys: List<String>) = awaitUpdateCurrentUserInfo(keys)
