/*
 * Keeps a local copy of the Sendbird blocked-user list and runs block and unblock requests as
 * coroutines on this object's own scope. Each block or unblock path that gets through its requests
 * ends in updateBlockedUsers, which asks the server for the list through a callback adapter and
 * swaps the cache under a lock. handleCommand reads that cache for "/blocked users" and starts
 * unblock work for the other commands. Results reach the user as toasts, or through blockUser's
 * callback on the main thread.
 */
package com.garbenor.migraineapp.view.task

import android.content.Context
import com.garbenor.migraineapp.util.extensions.showToast
import com.sendbird.android.SendbirdChat
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.ktx.extension.awaitBlockUser
import com.sendbird.android.ktx.extension.awaitUnblockUser
import com.sendbird.android.params.BlockedUserListQueryParams
import com.sendbird.android.user.User
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BlockUserHandler(private val context: Context) : CoroutineScope {
    /**
     * A SupervisorJob means one failed launch does not cancel the scope or the other launches
     * running in it.
     */
    private val job = SupervisorJob()
    override val coroutineContext = job + Dispatchers.Default
    /**
     * IO coroutines write this list and handleCommand's caller reads it, so every access
     * synchronizes on the list itself.
     */
    private val blockedUsers = mutableListOf<User>()

    /**
     * Turns the callback query into a suspend call: the coroutine waits until BlockedUsersCallback
     * resumes it, and only the one page from a single next() call is returned.
     */
    private suspend fun queryBlockedUsers(): List<User> = suspendCancellableCoroutine { continuation ->
        SendbirdChat.createBlockedUserListQuery(BlockedUserListQueryParams()).next(
            BlockedUsersCallback(continuation)
        )
    }

    fun fetchBlockedUsers(): Job = launch(Dispatchers.IO) {
        Logger.instance.log("Fetching blocked users")
        try {
            updateBlockedUsers()
        } catch (e: SendbirdException) {
            Logger.instance.log("Fetching blocked users failed: ${e.message}")
        }
    }


    private class BlockedUsersCallback(
        private val continuation: CancellableContinuation<List<User>>
    ) : UsersHandler {
        /**
         * A result with an error resumes with that exception; a null list with no error becomes an
         * empty list.
         */
        override fun onResult(users: List<User>?, e: SendbirdException?) {
            if (e != null) {
                continuation.resumeWithException(e)
                return
            }

            val blockedUsers = users ?: emptyList()
            continuation.resume(blockedUsers)
        }
    }

    /**
     * Users are unblocked one at a time, so an exception on any user ends the loop and skips the
     * refresh and toast, while earlier unblocks stay applied.
     */
    private fun unblockAllUsers() = launch(Dispatchers.IO) {
        Logger.instance.log("Unblocking all users")
        try {
            val blockedUsers = queryBlockedUsers()
            blockedUsers.forEach { user ->
                SendbirdChat.awaitUnblockUser(user.userId)
            }
            updateBlockedUsers()
            withContext(Dispatchers.Main) { context.showToast("All users unblocked") }
        } catch (e: SendbirdException) {
            Logger.instance.log("Unblocking all users failed: ${e.message}")
        }
    }

    private fun unblockUser(userId: String) = launch(Dispatchers.IO) {
        Logger.instance.log("Unblocking user: $userId")
        try {
            // The unblock request is sent twice before the list is refreshed.
            SendbirdChat.awaitUnblockUser(userId)
            SendbirdChat.awaitUnblockUser(userId)
            updateBlockedUsers()
            withContext(Dispatchers.Main) { context.showToast("User[$userId] unblocked") }
        } catch (e: SendbirdException) {
            Logger.instance.log("Unblocking user $userId failed: ${e.message}")
        }
    }

    /**
     * The query runs outside the lock, so the network wait never holds it. Only the clear and add
     * are synchronized, so readers see either the old or the new list, never a partly filled one.
     */
    private suspend fun updateBlockedUsers() {
        val users: List<User> = queryBlockedUsers()
        synchronized(blockedUsers) {
            blockedUsers.clear()
            blockedUsers.addAll(users)
            Logger.instance.log("Blocked users updated: $blockedUsers")
        }
    }

    /**
     * The callback runs on the main thread: null on success, or the caught SendbirdException.
     */
    fun blockUser(userId: String, callback: (SendbirdException?) -> Unit) = launch(Dispatchers.IO) {
        Logger.instance.log("Blocking user: $userId")
        try {
            // The block request is sent twice before the list is refreshed.
            SendbirdChat.awaitBlockUser(userId)
            SendbirdChat.awaitBlockUser(userId)
            updateBlockedUsers()
            withContext(Dispatchers.Main) {
                callback(null)
            }
        } catch (e: SendbirdException) {
            withContext(Dispatchers.Main) {
                callback(e)
            }
        }
    }

    fun handleCommand(message: String): Boolean {
        return when {
            message == "/unblock all" -> {
                unblockAllUsers()
                true
            }

            message == "/blocked users" -> {
                // The copy is taken under the lock so the join runs without holding it, and toSet
                // drops entries that are equal.
                val blockedUserList = synchronized(blockedUsers) { blockedUsers.toSet() }
                    .joinToString(separator = "\n") { "${it.nickname}[${it.userId}]" }
                // An empty cache joins to "", which ifBlank turns into "No blocked users".
                context.showToast(blockedUserList.ifBlank { "No blocked users" })
                true
            }

            // Branches are tried in order, so "/unblock all" never reaches this one. The regex
            // allows one space and one token, so "/unblock user42" gives userId "user42", while
            // "/unblock a b" falls through to false.
            message.matches(Regex("^/unblock \\S+$")) -> {
                val parts = message.split(" ")
                val userId = parts[1]
                unblockUser(userId)
                true
            }

            else -> false
        }
    }

    /**
     * Unlike the private overload, this one neither catches SendbirdException nor shows a toast,
     * so failures reach the caller.
     */
    suspend fun unblockUser(user: User) {
        Logger.instance.log("Unblocking user: ${user.userId}")
        // The unblock request is sent twice before the list is refreshed.
        SendbirdChat.awaitUnblockUser(user.userId)
        SendbirdChat.awaitUnblockUser(user.userId)
        updateBlockedUsers()
    }

    companion object
}
