/*
 * Sends friend and friend-discovery calls for a user through the shared request queue held by the
 * SendbirdAuthContext, reporting each outcome to an optional completion handler. Each method may
 * first check its input, then builds a request object carrying the target data and the acting
 * user's id, and sends it. Methods that return data hand back an Either, with Left holding the
 * parsed value and Right holding the error. The other methods pass null on success or the
 * exception on failure. Input checks run before anything is queued, so an empty argument never
 * reaches the queue.
 */
package com.sendbird.android.auth.user

import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.getAsJsonObjectList
import com.sendbird.android.auth.internal.utils.getAsStringList
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import app.result.FriendChangeLogsResult
import authlog.Logger
import app.friends.AddFriendsRequest
import friends.DeleteFriendDiscoveriesRequest
import app.friends.DeleteFriendDiscoveryRequest
import app.friends.DeleteFriendRequest
import app.friends.RemoveFriendsRequest
import app.friends.GetFriendDiscoveryRequest
import app.friends.GetFriendChangeLogsRequest
import app.friends.SetFriendDiscoveryAllowedRequest
import app.friends.AddFriendDiscoveriesRequest

/**
 * The context is the only state kept: it supplies the request queue and is handed to every
 * AuthUser built from response JSON.
 */
internal class FriendApi(private val context: SendbirdAuthContext) {
    /**
     * Produces the users returned by the server as AuthUser objects. A response without a users
     * field yields an empty list rather than an error.
     */
    fun addFriends(
        user: AuthUser?,
        userIds: List<String>,
        completionHandler: ((Either<List<AuthUser>, SendbirdException?>) -> Unit)?
    ) {
        if (userIds.isEmpty()) {
            // The return inside apply exits addFriends itself, since apply is inline, so no
            // request is sent. Unlike the empty checks below, this warning is logged even when no
            // handler was given.
            SendbirdInvalidArgumentsException("userIds shouldn't be empty.").apply {
                Logger.w(message)
                completionHandler?.invoke(Either.Right(this))
                return
            }
        }

        val request = AddFriendsRequest(userIds = userIds, userId = user?.id, )
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    // This list is the value of the when. The Failure branch ends with
                    // return@send, so the also below runs only on success. For example, two user
                    // objects in the response give a Left holding two AuthUsers.
                    response.value.getAsJsonObjectList("users", emptyList()).mapTo(arrayListOf()) {
                        AuthUser(context, it)
                    }
                }
                is Response.Failure -> {
                    completionHandler?.invoke(Either.Right(response.error))
                    return@send
                }
            }.also { completionHandler?.invoke(Either.Left(it)) }
        }
    }

    fun allowFriendDiscovery(
        user: AuthUser?,
        allow: Boolean,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        // When no user is passed, user?.id is null, and that null goes to the request unchanged.
        val request = SetFriendDiscoveryAllowedRequest(allowFriendDiscovery = allow, userId = user?.id)

        // Success maps to null and Failure to its error, so the handler gets exactly one value
        // either way.
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }

    fun deleteFriend(
        user: AuthUser?,
        userId: String,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        if (userId.isEmpty()) {
            // With no handler, an empty userId is rejected silently, with nothing logged, but the
            // method still returns before sending.
            if (completionHandler != null) {
                SendbirdInvalidArgumentsException("userId shouldn't be empty.").apply {
                    Logger.w(message)
                    completionHandler.invoke(this)
                }
            }
            return
        }

        val request = DeleteFriendRequest(userId, user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }

    fun deleteFriendDiscoveries(
        user: AuthUser?,
        discoveryKeys: List<String>,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        // Only emptiness of the list is checked; blank or duplicate keys are passed through as
        // given.
        if (discoveryKeys.isEmpty()) {
            if (completionHandler != null) {
                SendbirdInvalidArgumentsException("discoveryKeys shouldn't be empty.").apply {
                    Logger.w(message)
                    completionHandler.invoke(this)
                }
            }
            return
        }

        val request = DeleteFriendDiscoveriesRequest(discoveryKeys = discoveryKeys, userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }

    fun deleteFriendDiscovery(
        user: AuthUser?,
        discoveryKey: String,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        if (discoveryKey.isEmpty()) {
            if (completionHandler != null) {
                SendbirdInvalidArgumentsException("discoveryKey shouldn't be empty.").apply {
                    Logger.w(message)
                    completionHandler.invoke(this)
                }
            }
            return
        }

        val request = DeleteFriendDiscoveryRequest(discoveryKey = discoveryKey, userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }

    fun deleteFriends(
        user: AuthUser?,
        userIds: List<String>,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        // Same guard as deleteFriend: the warning and the callback happen only when a handler
        // exists, and the early return happens always.
        if (userIds.isEmpty()) {
            if (completionHandler != null) {
                SendbirdInvalidArgumentsException("userIds shouldn't be empty.").apply {
                    Logger.w(message)
                    completionHandler.invoke(this)
                }
            }
            return
        }

        val request = RemoveFriendsRequest(userIds = userIds, userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }

    fun getAllowFriendDiscovery(
        user: AuthUser?,
        completionHandler: ((Either<Boolean, SendbirdException?>) -> Unit)?
    ) {
        val request = GetFriendDiscoveryRequest(userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    // A response that lacks allow_friend_discovery reads as false, not as a
                    // failure.
                    response.value.getBooleanOrDefault("allow_friend_discovery", false)
                }
                is Response.Failure -> {
                    completionHandler?.invoke(Either.Right(response.error))
                    return@send
                }
            }.also { completionHandler?.invoke(Either.Left(it)) }
        }
    }

    /**
     * token may be null and is passed to the request unchanged.
     */
    fun getFriendChangeLogsByToken(
        user: AuthUser?,
        token: String?,
        completionHandler: ((Either<FriendChangeLogsResult, SendbirdException?>) -> Unit)?
    ) {
        val request = GetFriendChangeLogsRequest(token = token, userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    // Each field falls back when missing. A bare {} response gives empty updated
                    // and deleted lists, hasMore false and next null, wrapped in a Left.
                    val updated = json
                        .getAsJsonObjectList("updated", emptyList())
                        .mapTo(arrayListOf()) { AuthUser(context, it) }
                    val deleted = json.getAsStringList("deleted", emptyList())
                    val hasMore = json.getBooleanOrDefault("has_more", false)
                    val next = json.getStringOrNull("next")
                    FriendChangeLogsResult(updated, deleted, hasMore, next)
                }
                is Response.Failure -> {
                    // Here too the failure path returns from the callback, so the Left call below
                    // never runs after a Right.
                    completionHandler?.invoke(Either.Right(response.error))
                    return@send
                }
            }.also { completionHandler?.invoke(Either.Left(it)) }
        }
    }

    fun uploadFriendDiscoveries(
        user: AuthUser?,
        discoveryMap: Map<String, Any?>,
        completionHandler: ((SendbirdException?) -> Unit)?
    ) {
        // Only the map's size is checked, so entries whose values are null are still sent.
        if (discoveryMap.isEmpty()) {
            if (completionHandler != null) {
                SendbirdInvalidArgumentsException("discoveryMap shouldn't be empty.").apply {
                    Logger.w(message)
                    completionHandler.invoke(this)
                }
            }
            return
        }

        val request = AddFriendDiscoveriesRequest(discoveryMap = discoveryMap, userId = user?.id)
        context.requestQueue.send(request) { response ->
            when (response) {
                is Response.Success -> null
                is Response.Failure -> response.error
            }.also { completionHandler?.invoke(it) }
        }
    }
}
