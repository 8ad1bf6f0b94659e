/*
 * Holds three timestamps that bound which messages count as current and merges incoming values
 * into them. fromJson builds an instance from a server object, and update folds another instance
 * in while holding the object's lock. update returns whether any change was public, internal only,
 * or none. getMaxTimestamp returns the latest of the three values, for example 5, 9 and 3 give 9.
 */
package com.sendbird.android.channel

import com.google.gson.JsonElement
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.toJsonObjectOrNull
import app.logging2.Logger
import kotlin.math.max

internal data class MessageOffset(
    private var messageOffsetTimestamp: Long = 0L,
    private var messageDeletionTimestamp: Long = 0L,
    private var appConfigMessagePurgeOffset: Long = 0L
) {
    fun getMessageDeletionTimestamp() =
        messageDeletionTimestamp

    fun getMessageOffsetTimestamp() =
        messageOffsetTimestamp

    fun getMaxTimestamp(): Long {
        return max(messageOffsetTimestamp, max(messageDeletionTimestamp, appConfigMessagePurgeOffset))
    }

    /**
     * Later checks overwrite the result, so a public change outranks an internal one: if the purge
     * offset and the deletion timestamp both rise, the result is PUBLIC.
     */
    @Synchronized
    fun update(messageOffset: MessageOffset): UpdateResult {
        Logger.dev("this: $this, new message offset: $messageOffset")
        var updateResult = UpdateResult.NONE

        val newMessageOffsetTimestamp = messageOffset.messageOffsetTimestamp
        val newMessageDeletionTimestamp = messageOffset.messageDeletionTimestamp

        if (appConfigMessagePurgeOffset < messageOffset.appConfigMessagePurgeOffset) {
            appConfigMessagePurgeOffset = messageOffset.appConfigMessagePurgeOffset
            updateResult = UpdateResult.INTERNAL
        }

        // Unlike the other two fields, this one may move backwards, because any non-negative value
        // that differs replaces it.
        if (newMessageOffsetTimestamp >= 0L && messageOffsetTimestamp != newMessageOffsetTimestamp) {
            messageOffsetTimestamp = newMessageOffsetTimestamp
            updateResult = UpdateResult.PUBLIC
        }

        if (newMessageDeletionTimestamp >= 0L && messageDeletionTimestamp < newMessageDeletionTimestamp) {
            messageDeletionTimestamp = newMessageDeletionTimestamp
            updateResult = UpdateResult.PUBLIC
        }

        return updateResult
    }

    companion object {
        fun fromJson(value: JsonElement): MessageOffset {
            val json = value.toJsonObjectOrNull()
                ?: return MessageOffset(0L, 0L, 0L)

            // Absent keys become -1, which update skips. The purge offset is always 0 here, so
            // merging a parsed value never raises a non-negative purge offset.
            return MessageOffset(
                json.getLongOrDefault("ts_message_offset", -1L),
                json.getLongOrDefault("message_purge_offset", -1L),
                0
            )
        }
    }

    enum class UpdateResult {
        PUBLIC, INTERNAL, NONE;
    }
}
