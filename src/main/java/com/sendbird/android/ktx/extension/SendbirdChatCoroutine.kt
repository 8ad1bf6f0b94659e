package com.sendbird.android.ktx.extension

import android.content.Context
import com.sendbird.android.AuthTokenType
import com.sendbird.android.SendbirdChat
import com.sendbird.android.UnreadItemKey
import com.sendbird.android.channel.d1_2
import com.sendbird.android.channel.m1_2
import com.sendbird.android.channel.o1_2
import com.sendbird.android.channel.query.MyMemberStateFilter
import com.sendbird.android.channel.u1_2
import com.sendbird.android.ktx.continueFromCompletionHandler
import com.sendbird.android.ktx.f_2
import com.sendbird.android.message.EmojiContainer
import com.sendbird.android.message.j_2
import com.sendbird.android.message.k_2
import com.sendbird.android.params.c0_2
import com.sendbird.android.params.d0_2
import com.sendbird.android.params.d_2
import com.sendbird.android.params.f0_2
import com.sendbird.android.params.n_2
import com.sendbird.android.params.s_2
import com.sendbird.android.params.t_2
import com.sendbird.android.params.w0_2
import com.sendbird.android.params.x0_2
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
 * Bridges the callback form of addFriends into a suspend call. The f_2.b_2 branch resumes the
 * caller with result.b(). The f_2.a_2 branch rethrows result.b() at the caller's await point, so
 * callers handle it with try/catch rather than a callback.
 */
suspend fun SendbirdChat.awaitAddFriends(userIds: List<String>): List<User> {
    // suspendCoroutine must be resumed exactly once. A second resume throws IllegalStateException,
    // and no resume at all leaves the caller suspended for good. This suspension does not react to
    // cancellation, so cancelling the caller's job does not end the wait. If the callback fires
    // before this block returns, the value is handed back without suspending.
    return suspendCoroutine { continuation ->
        addFriends(userIds) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * The handler from continueFromCompletionHandler is the only thing that can resume this call.
 * Nothing in this function resumes the continuation directly.
 */
suspend fun SendbirdChat.awaitAllowFriendDiscovery(allow: Boolean) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        // The handler is built before the call is made, so a callback that arrives synchronously
        // still has a continuation to resume.
        allowFriendDiscovery(allow, completionHandler)
    }
}

/**
 * Both accessToken and sessionKey may be null and are passed through unchanged. Leaving type out
 * selects AuthTokenType.SESSION_TOKEN.
 */
suspend fun SendbirdChat.awaitAuthenticate(userId: String, accessToken: String? = null, type: AuthTokenType = AuthTokenType.SESSION_TOKEN, sessionKey: String? = null): mc.a_2 {
    // Uses the com.sendbird.android.ktx.a_2 result types, not f_2. The branches are matched by
    // fully qualified name because the imported f_2 does not cover them.
    return suspendCoroutine { continuation ->
        authenticate(userId, accessToken, type, sessionKey) { result ->
            when (result) {
                is com.sendbird.android.ktx.a_2.b_2 -> continuation.resume(result.b())
                is com.sendbird.android.ktx.a_2.a_3 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * This overload has no type parameter and always forwards AuthTokenType.SESSION_TOKEN. Callers who
 * need a different token type must pass type, which selects the four-parameter overload.
 */
suspend fun SendbirdChat.awaitAuthenticate(userId: String, accessToken: String? = null, sessionKey: String? = null): mc.a_2 {
    // The arguments are positional and must stay in the order userId, accessToken, type,
    // sessionKey. accessToken and sessionKey are both String?, so swapping them compiles without
    // error.
    return awaitAuthenticate(userId, accessToken, AuthTokenType.SESSION_TOKEN, sessionKey)
}

/**
 * This extension takes one parameter. The member blockUser calls inside awaitBlockUser pass a
 * trailing lambda, so they never resolve here.
 */
@Deprecated(message = "Use awaitBlockUser", replaceWith = ReplaceWith("awaitBlockUser(userId)"))
suspend fun SendbirdChat.blockUser(userId: String): User = awaitBlockUser(userId)

suspend fun SendbirdChat.awaitBlockUser(userId: String): User {
    // The trailing lambda makes this a two-argument call, which binds to the member blockUser.
    // Dropping the lambda would resolve to the deprecated one-argument extension above, and that
    // extension calls straight back into awaitBlockUser.
    return suspendCoroutine { continuation ->
        blockUser(userId) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated(message = "Use awaitClearCachedData", replaceWith = ReplaceWith("awaitClearCachedData(context)"))
suspend fun SendbirdChat.clearCachedData(context: Context) = awaitClearCachedData(context)

/**
 * Takes a SendbirdChat receiver but calls clearCachedData through SendbirdChat itself, so the
 * receiver value is never used.
 */
suspend fun SendbirdChat.awaitClearCachedData(context: Context) {
    // The call is qualified and has two arguments, so it cannot resolve to the one-argument
    // deprecated clearCachedData extension.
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
 * The receiver is unused, for the same reason as in awaitClearCachedData.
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
 * This keeps the old name working. wsHost and apiHost default to null, matching awaitConnect.
 */
@Deprecated("Use awaitConnect", ReplaceWith("awaitConnect(userId, accessToken, wsHost, apiHost)"))
suspend fun SendbirdChat.connect(userId: String, accessToken: String? = null, wsHost: String? = null, apiHost: String? = null): mc.a_2 {
    return awaitConnect(userId, accessToken, wsHost, apiHost)
}

/**
 * Uses the same ktx.a_2 result types as awaitAuthenticate. A null wsHost or apiHost is forwarded
 * as null.
 */
suspend fun SendbirdChat.awaitConnect(userId: String, accessToken: String? = null, wsHost: String? = null, apiHost: String? = null): mc.a_2 {
    // The trailing lambda makes this a five-argument call, which keeps it off the four-parameter
    // deprecated connect extension.
    return suspendCoroutine { continuation ->
        connect(userId, accessToken, wsHost, apiHost) { result ->
            when (result) {
                is com.sendbird.android.ktx.a_2.b_2 -> continuation.resume(result.b())
                is com.sendbird.android.ktx.a_2.a_3 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated(message = "Use awaitDeleteFriend", replaceWith = ReplaceWith("awaitDeleteFriend(userId)"))
suspend fun SendbirdChat.deleteFriend(userId: String) = awaitDeleteFriend(userId)

/**
 * Uses the two-argument member deleteFriend. The one-argument extension of the same name forwards
 * back here.
 */
suspend fun SendbirdChat.awaitDeleteFriend(userId: String) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriend(userId, completionHandler)
    }
}

@Deprecated("Use awaitDeleteFriendDiscoveries", ReplaceWith("awaitDeleteFriendDiscoveries(keys)"))
suspend fun SendbirdChat.deleteFriendDiscoveries(keys: List<String>) = awaitDeleteFriendDiscoveries(keys)

suspend fun SendbirdChat.awaitDeleteFriendDiscoveries(keys: List<String>) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriendDiscoveries(keys, completionHandler)
    }
}

@Deprecated("Use awaitDeleteFriendDiscovery", ReplaceWith("awaitDeleteFriendDiscovery(key)"))
suspend fun SendbirdChat.deleteFriendDiscovery(key: String) = awaitDeleteFriendDiscovery(key)

suspend fun SendbirdChat.awaitDeleteFriendDiscovery(key: String) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriendDiscovery(key, completionHandler)
    }
}

@Deprecated("Use awaitDeleteFriends", ReplaceWith("awaitDeleteFriends(userIds)"))
suspend fun SendbirdChat.deleteFriends(userIds: List<String>) = awaitDeleteFriends(userIds)

suspend fun SendbirdChat.awaitDeleteFriends(userIds: List<String>) {
    return suspendCoroutine { continuation ->
        val completionHandler = continuation.continueFromCompletionHandler()
        deleteFriends(userIds, completionHandler)
    }
}

@Deprecated("Use awaitDisconnect", ReplaceWith("awaitDisconnect()"))
suspend fun SendbirdChat.disconnect() = awaitDisconnect()

/**
 * Only the onDisconnected callback resumes this call, and there is no error path. If
 * onDisconnected never fires, the caller stays suspended.
 */
suspend fun SendbirdChat.awaitDisconnect() {
    return suspendCoroutine { continuation ->
        disconnect(object : com.sendbird.android.handler.r_2 {
            // Resumes with Unit because the handler carries no value. A second onDisconnected call
            // on the same object would throw IllegalStateException from the continuation.
            override fun onDisconnected() {
                continuation.resume(Unit)
            }
        })
    }
}

@Deprecated(message = "Use awaitDisconnectWebSocket", replaceWith = ReplaceWith("awaitDisconnectWebSocket()"))
suspend fun SendbirdChat.disconnectWebSocket() = awaitDisconnectWebSocket()

/**
 * Works the same way as awaitDisconnect but goes through disconnectWebSocket. onDisconnected is
 * again the only way out.
 */
suspend fun SendbirdChat.awaitDisconnectWebSocket() {
    return suspendCoroutine { continuation ->
        disconnectWebSocket(object : com.sendbird.android.handler.r_2 {
            override fun onDisconnected() {
                continuation.resume(Unit)
            }
        })
    }
}

@Deprecated("Use awaitGetAllEmoji", ReplaceWith("awaitGetAllEmoji()"))
suspend fun SendbirdChat.getAllEmoji(): EmojiContainer = awaitGetAllEmoji()

suspend fun SendbirdChat.awaitGetAllEmoji(): EmojiContainer {
    return suspendCoroutine { continuation ->
        getAllEmoji { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetAllowFriendDiscovery", ReplaceWith("awaitGetAllowFriendDiscovery()"))
suspend fun SendbirdChat.getAllowFriendDiscovery(): Boolean = awaitGetAllowFriendDiscovery()

/**
 * Returns the Boolean carried by result.b() in the f_2.b_2 branch. The f_2.a_2 branch throws and
 * yields no default value.
 */
suspend fun SendbirdChat.awaitGetAllowFriendDiscovery(): Boolean {
    return suspendCoroutine { continuation ->
        getAllowFriendDiscovery { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetChannelInvitationPreference", ReplaceWith("awaitGetChannelInvitationPreference()"))
suspend fun SendbirdChat.getChannelInvitationPreference(): Boolean = awaitGetChannelInvitationPreference()

suspend fun SendbirdChat.awaitGetChannelInvitationPreference(): Boolean {
    return suspendCoroutine { continuation ->
        getChannelInvitationPreference { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * The deprecated getDoNotDisturb wrapper further down forwards here.
 */
suspend fun SendbirdChat.awaitGetDoNotDisturb(): lc.a_2 {
    return suspendCoroutine { continuation ->
        getDoNotDisturb { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}


@Deprecated("Use awaitGetEmoji", ReplaceWith("awaitGetEmoji(key)"))
suspend fun SendbirdChat.getEmoji(key: String): j_2 = awaitGetEmoji(key)

suspend fun SendbirdChat.awaitGetEmoji(key: String): j_2 {
    return suspendCoroutine { continuation ->
        getEmoji(key) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetEmojiCategory", ReplaceWith("awaitGetEmojiCategory(categoryId)"))
suspend fun SendbirdChat.getEmojiCategory(categoryId: Long): k_2 = awaitGetEmojiCategory(categoryId)

suspend fun SendbirdChat.awaitGetEmojiCategory(categoryId: Long): k_2 {
    return suspendCoroutine { continuation ->
        getEmojiCategory(categoryId) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * The return type is given explicitly as mc.b_2 so the wrapper keeps the same signature as the
 * function it forwards to.
 */
@Deprecated("Use awaitGetFriendChangeLogsByToken", ReplaceWith("awaitGetFriendChangeLogsByToken(token)"))
suspend fun SendbirdChat.getFriendChangeLogsByToken(token: String): mc.b_2 {
    return awaitGetFriendChangeLogsByToken(token)
}

suspend fun SendbirdChat.awaitGetFriendChangeLogsByToken(token: String): mc.b_2 {
    return suspendCoroutine { continuation ->
        getFriendChangeLogsByToken(token) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * The return type is inferred from awaitGetGlobalNotificationChannelSetting, so it is d1_2.
 */
@Deprecated("Use awaitGetGlobalNotificationChannelSetting", ReplaceWith("awaitGetGlobalNotificationChannelSetting()"))
suspend fun SendbirdChat.getGlobalNotificationChannelSetting() = awaitGetGlobalNotificationChannelSetting()

suspend fun SendbirdChat.awaitGetGlobalNotificationChannelSetting(): d1_2 {
    return suspendCoroutine { continuation ->
        getGlobalNotificationChannelSetting { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetGroupChannelCount", ReplaceWith("awaitGetGroupChannelCount(filter)"))
suspend fun SendbirdChat.getGroupChannelCount(filter: MyMemberStateFilter): Int = awaitGetGroupChannelCount(filter)

/**
 * Resolves to the Int count from the f_2.b_2 branch. Failures throw rather than returning a
 * sentinel such as zero.
 */
suspend fun SendbirdChat.awaitGetGroupChannelCount(filter: MyMemberStateFilter): Int {
    return suspendCoroutine { continuation ->
        getGroupChannelCount(filter) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMembersChangeLogsByToken", ReplaceWith("awaitGetMembersChangeLogsByToken(token)"))
suspend fun SendbirdChat.getMembersChangeLogsByToken(token: String): qc.a_2 = awaitGetMembersChangeLogsByToken(token)

/**
 * Works the same way as the ByTs variant below, but takes a String token in place of a Long
 * timestamp.
 */
suspend fun SendbirdChat.awaitGetMembersChangeLogsByToken(token: String): qc.a_2 {
    return suspendCoroutine { continuation ->
        getMembersChangeLogsByToken(token) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMembersChangeLogsByTs", ReplaceWith("awaitGetMembersChangeLogsByTs(timestamp)"))
suspend fun SendbirdChat.getMembersChangeLogsByTs(timestamp: Long): qc.a_2 = awaitGetMembersChangeLogsByTs(timestamp)

suspend fun SendbirdChat.awaitGetMembersChangeLogsByTs(timestamp: Long): qc.a_2 {
    return suspendCoroutine { continuation ->
        getMembersChangeLogsByTs(timestamp) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMessageTemplate", ReplaceWith("awaitGetMessageTemplate(templateKey)"))
suspend fun SendbirdChat.getMessageTemplate(templateKey: String): pc.c_2 = awaitGetMessageTemplate(templateKey)

suspend fun SendbirdChat.awaitGetMessageTemplate(templateKey: String): pc.c_2 {
    return suspendCoroutine { continuation ->
        getMessageTemplate(templateKey) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * Declared on SendbirdChat.AIAgent rather than SendbirdChat, so it is only reachable through that
 * receiver. It has no deprecated wrapper.
 */
suspend fun SendbirdChat.AIAgent.awaitGetMessageTemplateList(params: d_2): pc.b_2 {
    return suspendCoroutine { continuation ->
        getMessageTemplateList(params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMessageTemplatesByToken", ReplaceWith("awaitGetMessageTemplatesByToken(token, params)"))
suspend fun SendbirdChat.getMessageTemplatesByToken(token: String, params: c0_2 = c0_2()): pc.e_2 {
    return awaitGetMessageTemplatesByToken(token, params)
}

/**
 * The default c0_2() is evaluated on each call, so every call that omits params gets its own fresh
 * instance.
 */
suspend fun SendbirdChat.awaitGetMessageTemplatesByToken(token: String, params: c0_2 = c0_2()): pc.e_2 {
    return suspendCoroutine { continuation ->
        getMessageTemplatesByToken(token, params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * Forwards to the SendbirdChat receiver variant, not the HMS one.
 */
@Deprecated("Use awaitGetDoNotDisturb", ReplaceWith("awaitGetDoNotDisturb()"))
suspend fun SendbirdChat.getDoNotDisturb(): lc.a_2 = awaitGetDoNotDisturb()

@Deprecated("Use awaitGetMyFeedChannelChangeLogsByTimestamp", ReplaceWith("awaitGetMyFeedChannelChangeLogsByTimestamp(timestamp, params)"))
suspend fun SendbirdChat.getMyFeedChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: com.sendbird.android.params.j_2 = com.sendbird.android.params.j_2(),
): jc.a_2 {
    return awaitGetMyFeedChannelChangeLogsByTimestamp(timestamp, params)
}

/**
 * The default j_2 is fully qualified because the imported j_2 is com.sendbird.android.message.j_2,
 * which is a different type.
 */
suspend fun SendbirdChat.awaitGetMyFeedChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: com.sendbird.android.params.j_2 = com.sendbird.android.params.j_2(),
): jc.a_2 {
    // timestamp and params are forwarded positionally, in that order.
    return suspendCoroutine { continuation ->
        getMyFeedChannelChangeLogsByTimestamp(
            timestamp,
            params,
        ) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMyFeedChannelChangeLogsByToken", ReplaceWith("awaitGetMyFeedChannelChangeLogsByToken(token, params)"))
suspend fun SendbirdChat.getMyFeedChannelChangeLogsByToken(
    token: String,
    params: com.sendbird.android.params.j_2 = com.sendbird.android.params.j_2(),
): jc.a_2 {
    return awaitGetMyFeedChannelChangeLogsByToken(token, params)
}

suspend fun SendbirdChat.awaitGetMyFeedChannelChangeLogsByToken(
    token: String,
    params: com.sendbird.android.params.j_2 = com.sendbird.android.params.j_2(),
): jc.a_2 {
    return suspendCoroutine { continuation ->
        getMyFeedChannelChangeLogsByToken(token, params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMyGroupChannelChangeLogsByTimestamp", ReplaceWith("awaitGetMyGroupChannelChangeLogsByTimestamp(timestamp, params)"))
suspend fun SendbirdChat.getMyGroupChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: n_2 = n_2(),
): jc.b_2 {
    return awaitGetMyGroupChannelChangeLogsByTimestamp(timestamp, params)
}

/**
 * n_2() is built fresh on every call that leaves params out.
 */
suspend fun SendbirdChat.awaitGetMyGroupChannelChangeLogsByTimestamp(
    timestamp: Long,
    params: n_2 = n_2(),
): jc.b_2 {
    return suspendCoroutine { continuation ->
        getMyGroupChannelChangeLogsByTimestamp(timestamp, params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMyGroupChannelChangeLogsByToken", ReplaceWith("awaitGetMyGroupChannelChangeLogsByToken(token, params)"))
suspend fun SendbirdChat.getMyGroupChannelChangeLogsByToken(
    token: String,
    params: n_2 = n_2(),
): jc.b_2 {
    return awaitGetMyGroupChannelChangeLogsByToken(token, params)
}

suspend fun SendbirdChat.awaitGetMyGroupChannelChangeLogsByToken(
    token: String,
    params: n_2 = n_2(),
): jc.b_2 {
    return suspendCoroutine { continuation ->
        getMyGroupChannelChangeLogsByToken(token, params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetMyPushTokensByToken", ReplaceWith("awaitGetMyPushTokensByToken(token, tokenType)"))
suspend fun SendbirdChat.getMyPushTokensByToken(token: String, tokenType: PushTokenType): lc.b_2 = awaitGetMyPushTokensByToken(token, tokenType)

/**
 * tokenType is forwarded unchanged. The HMS variant names this parameter type, so callers using
 * named arguments must spell it differently there.
 */
suspend fun SendbirdChat.awaitGetMyPushTokensByToken(token: String, tokenType: PushTokenType): lc.b_2 {
    return suspendCoroutine { continuation ->
        getMyPushTokensByToken(token, tokenType) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetNotificationTemplate", ReplaceWith("awaitGetNotificationTemplate(token)"))
suspend fun SendbirdChat.getNotificationTemplate(token: String): o1_2 = awaitGetNotificationTemplate(token)

suspend fun SendbirdChat.awaitGetNotificationTemplate(token: String): o1_2 {
    return suspendCoroutine { continuation ->
        getNotificationTemplate(token) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetNotificationTemplateListByToken", ReplaceWith("awaitGetNotificationTemplateListByToken(token, params)"))
suspend fun SendbirdChat.getNotificationTemplateListByToken(token: String, params: f0_2 = f0_2()): jc.g_2 =
    awaitGetNotificationTemplateListByToken(token, params)

suspend fun SendbirdChat.awaitGetNotificationTemplateListByToken(token: String, params: f0_2 = f0_2()): jc.g_2 {
    return suspendCoroutine { continuation ->
        getNotificationTemplateListByToken(token, params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetPushSound", ReplaceWith("awaitGetPushSound()"))
suspend fun SendbirdChat.getPushSound(): String = awaitGetPushSound()

suspend fun SendbirdChat.awaitGetPushSound(): String {
    return suspendCoroutine { continuation ->
        getPushSound { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetPushTemplate", ReplaceWith("awaitGetPushTemplate()"))
suspend fun SendbirdChat.getPushTemplate(): String = awaitGetPushTemplate()

suspend fun SendbirdChat.awaitGetPushTemplate(): String {
    return suspendCoroutine { continuation ->
        getPushTemplate { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetPushTriggerOption", ReplaceWith("awaitGetPushTriggerOption()"))
suspend fun SendbirdChat.getPushTriggerOption(): SendbirdChat.PushTriggerOption = awaitGetPushTriggerOption()

suspend fun SendbirdChat.awaitGetPushTriggerOption(): SendbirdChat.PushTriggerOption {
    return suspendCoroutine { continuation ->
        getPushTriggerOption { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

suspend fun SendbirdChat.awaitGetReportCategoryInfoList(): List<u1_2> {
    return suspendCoroutine { continuation ->
        getReportCategoryInfoList { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetSnoozePeriod", ReplaceWith("awaitGetSnoozePeriod()"))
suspend fun SendbirdChat.getSnoozePeriod(): lc.c_2 = awaitGetSnoozePeriod()

suspend fun SendbirdChat.awaitGetSnoozePeriod(): lc.c_2 {
    return suspendCoroutine { continuation ->
        getSnoozePeriod { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitRegisterPushToken", ReplaceWith("awaitRegisterPushToken(token, unique)"))
suspend fun SendbirdChat.registerPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return awaitRegisterPushToken(token, unique)
}

/**
 * unique defaults to false and is passed straight to registerPushToken.
 */
suspend fun SendbirdChat.awaitRegisterPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return suspendCoroutine { continuation ->
        registerPushToken(token, unique) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetTotalScheduledMessageCount", ReplaceWith("awaitGetTotalScheduledMessageCount(params)"))
suspend fun SendbirdChat.getTotalScheduledMessageCount(params: w0_2): Int = awaitGetTotalScheduledMessageCount(params)

suspend fun SendbirdChat.awaitGetTotalScheduledMessageCount(params: w0_2): Int {
    return suspendCoroutine { continuation ->
        getTotalScheduledMessageCount(params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated(message = "Use awaitGetTotalUnreadChannelCount", replaceWith = ReplaceWith("awaitGetTotalUnreadChannelCount(params)"))
suspend fun SendbirdChat.getTotalUnreadChannelCount(params: com.sendbird.android.params.r_2 = com.sendbird.android.params.r_2()): Int = awaitGetTotalUnreadChannelCount(params)

/**
 * The default is written as the fully qualified params.r_2. Only the params package r_2 fits here,
 * and it is not imported.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadChannelCount(params: com.sendbird.android.params.r_2 = com.sendbird.android.params.r_2()): Int {
    return suspendCoroutine { continuation ->
        getTotalUnreadChannelCount(
            params,
        ) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetTotalUnreadMessageCount", ReplaceWith("awaitGetTotalUnreadMessageCount(params)"))
suspend fun SendbirdChat.getTotalUnreadMessageCount(params: s_2 = s_2()): mc.c_2 = awaitGetTotalUnreadMessageCount(params)

/**
 * Resolves to mc.c_2, not Int, unlike awaitGetTotalUnreadChannelCount.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadMessageCount(params: s_2 = s_2()): mc.c_2 {
    return suspendCoroutine { continuation ->
        getTotalUnreadMessageCount(params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * This takes no parameters and has no deprecated wrapper.
 */
suspend fun SendbirdChat.awaitGetTotalUnreadNotificationCount(): Int {
    return suspendCoroutine { continuation ->
        getTotalUnreadNotificationCount { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetUIKitConfiguration", ReplaceWith("awaitGetUIKitConfiguration()"))
suspend fun SendbirdChat.getUIKitConfiguration(): kb.b_2 = awaitGetUIKitConfiguration()

suspend fun SendbirdChat.awaitGetUIKitConfiguration(): kb.b_2 {
    return suspendCoroutine { continuation ->
        getUIKitConfiguration { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitGetUnreadItemCount", ReplaceWith("awaitGetUnreadItemCount(keys)"))
suspend fun SendbirdChat.getUnreadItemCount(keys: Collection<UnreadItemKey>): Map<UnreadItemKey, Int> = awaitGetUnreadItemCount(keys)

/**
 * Deprecated with no replacement named. The non-deprecated overload below takes m1_2 in place of
 * the collection of keys.
 */
@Deprecated("Deprecated")
suspend fun SendbirdChat.awaitGetUnreadItemCount(keys: Collection<UnreadItemKey>): Map<UnreadItemKey, Int> {
    return suspendCoroutine { continuation ->
        getUnreadItemCount(keys) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * Returns the same Map<UnreadItemKey, Int> shape as the keys-based overload.
 */
suspend fun SendbirdChat.awaitGetUnreadItemCount(params: m1_2): Map<UnreadItemKey, Int> {
    return suspendCoroutine { continuation ->
        getUnreadItemCount(params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * This wrapper takes one argument and returns a Flow, so the two-argument init call inside
 * initFlow never resolves to it.
 */
@Deprecated("Use initFlow", ReplaceWith("initFlow(initParams)"))
fun SendbirdChat.init(initParams: t_2): Flow<ChannelEvent> = initFlow(initParams)

/**
 * callbackFlow is cold. Each new collection runs this block again and calls init again with the
 * same initParams.
 */
fun SendbirdChat.initFlow(initParams: t_2): Flow<ChannelEvent> = callbackFlow {
    // ChannelEventHandler receives this producer scope, and events reach the collector through it.
    init(initParams, ChannelEventHandler(this))
    // awaitClose keeps the block alive until the collector cancels or the channel is closed.
    // Without it, callbackFlow throws IllegalStateException as soon as the block returns. No
    // cleanup block is passed, so nothing extra runs on close.
    awaitClose()
}

/**
 * The wrapper's name ends in Suspend, so it cannot clash with the member markAsDelivered.
 */
@Deprecated(message = "Use awaitMarkAsDelivered", replaceWith = ReplaceWith("awaitMarkAsDelivered(messageIds)"))
suspend fun SendbirdChat.markAsDeliveredSuspend(messageIds: Map<String, String>) = awaitMarkAsDelivered(messageIds)

/**
 * messageIds is a Map<String, String> and is forwarded as given. An empty map is not treated
 * specially here.
 */
suspend fun SendbirdChat.awaitMarkAsDelivered(messageIds: Map<String, String>) {
    return suspendCoroutine { continuation ->
        markAsDelivered(messageIds, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitMarkAsRead", ReplaceWith("awaitMarkAsRead(channelUrls)"))
suspend fun SendbirdChat.markAsRead(channelUrls: List<String>) = awaitMarkAsRead(channelUrls)

/**
 * The call is qualified with SendbirdChat, and the receiver of this extension is unused.
 */
suspend fun SendbirdChat.awaitMarkAsRead(channelUrls: List<String>) {
    return suspendCoroutine { continuation ->
        SendbirdChat.markAsRead(channelUrls, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitMarkAsReadAll", ReplaceWith("awaitMarkAsReadAll()"))
suspend fun SendbirdChat.markAsReadAll() = awaitMarkAsReadAll()

suspend fun SendbirdChat.awaitMarkAsReadAll() {
    return suspendCoroutine { continuation ->
        markAsReadAll(continuation.continueFromCompletionHandler())
    }
}

/**
 * Resolves to the String from result.b(). Declared only on SendbirdChat.AIAgent.
 */
suspend fun SendbirdChat.AIAgent.awaitRequestMessengerSettings(params: d0_2): String {
    return suspendCoroutine { continuation ->
        requestMessengerSettings(params) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

@Deprecated("Use awaitSetChannelInvitationPreference", ReplaceWith("awaitSetChannelInvitationPreference(enable)"))
suspend fun SendbirdChat.setChannelInvitationPreference(enable: Boolean) = awaitSetChannelInvitationPreference(enable)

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
 * All four time fields are Int and are passed positionally. Swapping an hour and a minute, or a
 * start and an end, compiles without complaint.
 */
suspend fun SendbirdChat.awaitSetDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    // The argument order must match setDoNotDisturb exactly: flag, start hour, start minute, end
    // hour, end minute, timezone.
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

suspend fun SendbirdChat.awaitSetPushSound(sound: String) {
    return suspendCoroutine { continuation ->
        setPushSound(sound, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetPushTemplate", ReplaceWith("awaitSetPushTemplate(template)"))
suspend fun SendbirdChat.setPushTemplate(template: String) = awaitSetPushTemplate(template)

suspend fun SendbirdChat.awaitSetPushTemplate(template: String) {
    return suspendCoroutine { continuation ->
        setPushTemplate(template, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetPushTriggerOption", ReplaceWith("awaitSetPushTriggerOption(pushTriggerOption)"))
suspend fun SendbirdChat.setPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) = awaitSetPushTriggerOption(pushTriggerOption)

suspend fun SendbirdChat.awaitSetPushTriggerOption(pushTriggerOption: SendbirdChat.PushTriggerOption) {
    return suspendCoroutine { continuation ->
        setPushTriggerOption(pushTriggerOption, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitSetSnoozePeriod", ReplaceWith("awaitSetSnoozePeriod(enable, startTs, endTs)"))
suspend fun SendbirdChat.setSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) = awaitSetSnoozePeriod(enable, startTs, endTs)

/**
 * startTs and endTs are both Long and positional, so swapping them is not caught by the compiler.
 */
suspend fun SendbirdChat.awaitSetSnoozePeriod(enable: Boolean, startTs: Long, endTs: Long) {
    return suspendCoroutine { continuation ->
        setSnoozePeriod(enable, startTs, endTs, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnblockUser", ReplaceWith("awaitUnblockUser(userId)"))
suspend fun SendbirdChat.unblockUser(userId: String) = awaitUnblockUser(userId)

suspend fun SendbirdChat.awaitUnblockUser(userId: String) {
    return suspendCoroutine { continuation ->
        unblockUser(userId, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnregisterPushToken", ReplaceWith("awaitUnregisterPushToken(token)"))
suspend fun SendbirdChat.unregisterPushToken(token: String) = awaitUnregisterPushToken(token)

suspend fun SendbirdChat.awaitUnregisterPushToken(token: String) {
    return suspendCoroutine { continuation ->
        unregisterPushToken(token, continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUnregisterPushTokenAll", ReplaceWith("awaitUnregisterPushTokenAll()"))
suspend fun SendbirdChat.unregisterPushTokenAll() = awaitUnregisterPushTokenAll()

suspend fun SendbirdChat.awaitUnregisterPushTokenAll() {
    return suspendCoroutine { continuation ->
        unregisterPushTokenAll(continuation.continueFromCompletionHandler())
    }
}

@Deprecated("Use awaitUpdateCurrentUserInfo", ReplaceWith("awaitUpdateCurrentUserInfo(params)"))
suspend fun SendbirdChat.updateCurrentUserInfo(params: x0_2) = awaitUpdateCurrentUserInfo(params)

/**
 * Takes x0_2. The List<String> overload below goes to a different member overload.
 */
suspend fun SendbirdChat.awaitUpdateCurrentUserInfo(params: x0_2) {
    return suspendCoroutine { continuation ->
        updateCurrentUserInfo(params, continuation.continueFromCompletionHandler())
    }
}

/**
 * This keys-based overload shares its name with the x0_2 version. Only the parameter type decides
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
 * discoveries is forwarded as given, with no filtering of empty or duplicate values here.
 */
suspend fun SendbirdChat.awaitUploadFriendDiscoveries(discoveries: Map<String, String>) {
    return suspendCoroutine { continuation ->
        uploadFriendDiscoveries(discoveries, continuation.continueFromCompletionHandler())
    }
}

/**
 * Forwards to awaitAddFriends, which returns the List<User> from result.b().
 */
@Deprecated("Use awaitAddFriends", ReplaceWith("awaitAddFriends(userIds)"))
suspend fun SendbirdChat.addFriends(userIds: List<String>): List<User> = awaitAddFriends(userIds)

@Deprecated("Use awaitAllowFriendDiscovery", ReplaceWith("awaitAllowFriendDiscovery(allow)"))
suspend fun SendbirdChat.allowFriendDiscovery(allow: Boolean) = awaitAllowFriendDiscovery(allow)

/**
 * Forwards to the three-parameter awaitAuthenticate, so the token type is always SESSION_TOKEN.
 */
@Deprecated("Use awaitAuthenticate", ReplaceWith("awaitAuthenticate(userId, accessToken, sessionKey)"))
suspend fun SendbirdChat.authenticateFeed(
    userId: String,
    accessToken: String? = null,
    sessionKey: String? = null
): mc.a_2 {
    // Arguments are positional: userId, accessToken, sessionKey.
    return awaitAuthenticate(userId, accessToken, sessionKey)
}

/**
 * These HMS receiver variants mirror the SendbirdChat ones but call the HMS members.
 */
suspend fun SendbirdChat.HMS.awaitGetDoNotDisturb(): lc.a_2 {
    return suspendCoroutine { continuation ->
        getDoNotDisturb { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * The parameter here is named type, while the SendbirdChat variant calls it tokenType.
 */
suspend fun SendbirdChat.HMS.awaitGetMyPushTokensByToken(token: String, type: PushTokenType): lc.b_2 {
    return suspendCoroutine { continuation ->
        getMyPushTokensByToken(token, type) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushSound(): String {
    return suspendCoroutine { continuation ->
        getPushSound { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushTemplate(): String {
    return suspendCoroutine { continuation ->
        getPushTemplate { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetPushTriggerOption(): SendbirdChat.PushTriggerOption {
    return suspendCoroutine { continuation ->
        getPushTriggerOption { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

suspend fun SendbirdChat.HMS.awaitGetSnoozePeriod(): lc.c_2 {
    return suspendCoroutine { continuation ->
        getSnoozePeriod { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * unique defaults to false, as in the SendbirdChat variant.
 */
suspend fun SendbirdChat.HMS.awaitRegisterPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return suspendCoroutine { continuation ->
        registerPushToken(token, unique) { result ->
            when (result) {
                is f_2.b_2 -> continuation.resume(result.b())
                is f_2.a_2 -> continuation.resumeWithException(result.b())
            }
        }
    }
}

/**
 * Uses the same positional order as the SendbirdChat awaitSetDoNotDisturb.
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

suspend fun SendbirdChat.HMS.awaitUnregisterPushToken(token: String) {
    return suspendCoroutine { continuation ->
        unregisterPushToken(token, continuation.continueFromCompletionHandler())
    }
}

suspend fun SendbirdChat.HMS.awaitUnregisterPushTokenAll() {
    return suspendCoroutine { continuation ->
        unregisterPushTokenAll(continuation.continueFromCompletionHandler())
    }
}

/**
 * Inside an HMS extension, awaitGetDoNotDisturb binds to the HMS receiver, so this call reaches
 * the HMS variant and not the SendbirdChat one.
 */
@Deprecated("Use awaitGetDoNotDisturb", ReplaceWith("awaitGetDoNotDisturb()"))
suspend fun SendbirdChat.HMS.getDoNotDisturb(): lc.a_2 = awaitGetDoNotDisturb()

/**
 * Forwards to the HMS awaitGetMyPushTokensByToken through the implicit HMS receiver.
 */
@Deprecated("Use awaitGetMyPushTokensByToken", ReplaceWith("awaitGetMyPushTokensByToken(token, type)"))
suspend fun SendbirdChat.HMS.getMyPushTokensByToken(token: String, type: PushTokenType): lc.b_2 {
    return awaitGetMyPushTokensByToken(token, type)
}

@Deprecated("Use awaitGetPushSound", ReplaceWith("awaitGetPushSound()"))
suspend fun SendbirdChat.HMS.getPushSound(): String = awaitGetPushSound()

@Deprecated("Use awaitGetPushTemplate", ReplaceWith("awaitGetPushTemplate()"))
suspend fun SendbirdChat.HMS.getPushTemplate(): String = awaitGetPushTemplate()

@Deprecated("Use awaitGetPushTriggerOption", ReplaceWith("awaitGetPushTriggerOption()"))
suspend fun SendbirdChat.HMS.getPushTriggerOption(): SendbirdChat.PushTriggerOption = awaitGetPushTriggerOption()

@Deprecated("Use awaitGetSnoozePeriod", ReplaceWith("awaitGetSnoozePeriod()"))
suspend fun SendbirdChat.HMS.getSnoozePeriod(): lc.c_2 = awaitGetSnoozePeriod()

/**
 * Keeps the false default for unique so that old call sites behave the same.
 */
@Deprecated("Use awaitRegisterPushToken", ReplaceWith("awaitRegisterPushToken(token, unique)"))
suspend fun SendbirdChat.HMS.registerPushToken(token: String, unique: Boolean = false): PushTokenRegistrationStatus {
    return awaitRegisterPushToken(token, unique)
}

@Deprecated("Use awaitSetDoNotDisturb", ReplaceWith("awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)"))
suspend fun SendbirdChat.HMS.setDoNotDisturb(isDoNotDisturbOn: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int, timezone: String) {
    awaitSetDoNotDisturb(isDoNotDisturbOn, startHour, startMin, endHour, endMin, timezone)
}

@Deprecated("Use awaitSetPushSound", ReplaceWith("awaitSetPushSound(sound)"))
suspend fun SendbirdChat.HMS.setPushSound(sound: String) = awaitSetPushSound(sound)

@Deprecated("Use awaitSetPushTemplate", ReplaceWith("awaitSetPushTemplate(template)"))
suspend fun SendbirdChat.HMS.setPushTemplate(template: String) = awaitSetPushTemplate(template)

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

@Deprecated("Use awaitUnregisterPushTokenAll", ReplaceWith("awaitUnregisterPushTokenAll()"))
suspend fun SendbirdChat.HMS.unregisterPushTokenAll() {
    awaitUnregisterPushTokenAll()
}

/**
 * Forwards to the List<String> overload of awaitUpdateCurrentUserInfo, not the x0_2 one.
 */
@Deprecated("Use awaitUpdateCurrentUserInfo", ReplaceWith("awaitUpdateCurrentUserInfo(keys)"))
suspend fun SendbirdChat.updateCurrentUserInfo(keys: List<String>) = awaitUpdateCurrentUserInfo(keys)
