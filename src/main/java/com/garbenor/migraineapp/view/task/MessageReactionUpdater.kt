/*
 * Toggles the current user's reaction of one type on a chat message by rewriting the message's
 * data map, then saves it through SendBirdService. Under "reactions" the map keeps one user map
 * per reaction type, keyed by user id. It also keeps a derived total and the leading type. After a
 * successful save the callback gets the message, and the sender's per-user reaction metadata
 * shifts by plus or minus one. A failed save logs the error and passes null to the callback.
 */
package com.garbenor.migraineapp.view.task

import com.garbenor.service.sendbird.SBCustomBaseMessage
import com.garbenor.service.sendbird.SendBirdHelper
import com.garbenor.service.sendbird.SendBirdService
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.sendbird.android.SendbirdChat
import logging.Logger
import services.sendbird.ReactionType

class MessageReactionUpdater(private val sendBirdService: SendBirdService) {
    fun toggleReaction(
        reactionType: ReactionType,
        message: SBCustomBaseMessage?,
        callback: (SBCustomBaseMessage?) -> Unit,
    ) {
        // A null message returns without ever invoking the callback.
        message ?: return
        val metadata = message.data ?: mutableMapOf()
        val reactions =
            (metadata["reactions"] as? MutableMap<String, MutableMap<String, Any?>>) ?: mutableMapOf()
        val userId = SendBirdHelper.getInstance().userIdString()
        val currentUser = SendbirdChat.getCurrentUser()

        val usersForReactionType = reactions[reactionType.name] ?: mutableMapOf()

        // If the user id is already present, the reaction is withdrawn (-1); otherwise it is added
        // (+1), with user details stored only when a current user exists.
        val messageRateDelta: Int = if (usersForReactionType.contains(userId)) {
            usersForReactionType.remove(userId)
            -1
        } else {
            if (currentUser != null) {
                usersForReactionType[userId] = mapOf(
                    "userId" to currentUser.userId,
                    "nickname" to currentUser.nickname,
                    "profileUrl" to currentUser.profileUrl,
                )
            }
            1
        }

        reactions[reactionType.name] = usersForReactionType

        // Example: LIKE with 2 users and LOVE with 3 fold from ("",0) to ("LIKE",2), then to
        // ("LOVE",5). A type with zero users never displaces the empty start key, so an all-empty
        // map leaves the key blank.
        val (reactionMostReacted, sum) = reactions.entries.fold(Pair("", 0)) { acc, entry ->
            val users = entry.value
            // the type with the most users wins; on a tie the earlier one stays
            val type = if (users.size > (reactions[acc.first]?.size ?: 0)) entry.key else acc.first
            Pair(type, acc.second + users.size)
        }
        if (reactionMostReacted.isEmpty()) {
            metadata.remove("reactionMostReacted")
        } else {
            metadata["reactionMostReacted"] = reactionMostReacted
        }
        metadata["reactionCount"] = sum
        metadata["reactions"] = reactions

        sendBirdService.updateMessage(message, object : SendBirdTaskListener {
            override fun onFailure(e: Exception) {
                Logger.instance.e(e)
                callback(null)
            }

            // The callback fires before the sender update, and that update's outcome is ignored.
            override fun onSuccess(result: Any?) {
                callback(message)

                val msgUser = message.sender
                if (msgUser != null) {
                    sendBirdService.updateUserReactionMetadata(
                        msgUser.userId,
                        reactionType,
                        messageRateDelta,
                        object : SendBirdTaskListener {
                            override fun onSuccess(result: Any?) {}
                            override fun onFailure(e: Exception) {}
                        },
                    )
                }
            }
        })
    }
}
