/*
 * Stores User objects in sendbird_user_table through the ContentProvider helpers, keyed by
 * user_id. upsertAll turns each UserCacheParams into ContentValues and tries a plain insert inside
 * one write transaction. When that insert throws, it falls back to a conditional update. The
 * update rewrites a row only when the incoming lastUpdatedAt is newer and the user hash differs,
 * so stale or unchanged data leaves the stored row as it is. The users whose insert or update gave
 * a positive result are returned to the caller, and clear empties the table.
 */
package com.sendbird.android.internal.user

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.FeedChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.MessageTypeFilter
import com.sendbird.android.channel.eitherGroupOrFeed
import com.sendbird.android.internal.caching.ToContentValuesBlock
import com.sendbird.android.internal.caching.UserCacheParams
import com.sendbird.android.internal.caching.db.ContentProvider
import com.sendbird.android.internal.caching.db.UserDao
import com.sendbird.android.internal.caching.transaction
import com.sendbird.android.internal.log.PredefinedTag
import com.sendbird.android.message.AdminMessage
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.BotMessage
import com.sendbird.android.message.FileMessage
import com.sendbird.android.message.FileMessage2
import com.sendbird.android.message.UserMessage
import com.sendbird.android.user.GuestUser
import com.sendbird.android.user.Member
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import kotlin.reflect.KClass
import logging.Logger

/**
 * Both database handles are only forwarded to ContentProvider. The transaction below reaches the
 * writer through the inherited writableDb.
 */
internal class UserDaoImpl(
    writer: SQLiteDatabase, reader: SQLiteDatabase
) : ContentProvider(writer, reader), UserDao {

    // The branch is chosen by the declared type (User), not by the runtime class.
    private fun User.toContentValues(lastUpdatedAt: Long) = ContentValues().apply {
        when (User::class as KClass<*>) {
            BaseChannel::class,
            GroupChannel::class,
            FeedChannel::class -> (this@toContentValues as BaseChannel).also { channel ->
                // Common
                channel.eitherGroupOrFeed(ToContentValuesBlock(this))

                // BaseChannel
                put("serialized_data", channel.serialize())
                put("channel_type", channel.channelType.value)
            }
            User::class,
            Sender::class,
            Member::class,
            GuestUser::class -> {
                // Common
                put("user_id", userId)
                put("user_nickname", nickname)
                put("user_plain_profile_url", plainProfileUrl)
                put("user_require_auth", requireAuth)
                // user_updated_at comes from the caller's lastUpdatedAt, not from the user itself,
                // and update() later compares this column to reject older writes.
                put("user_updated_at", lastUpdatedAt)
                // user_hash is the second guard column in update(): a stored row is rewritten only
                // when this hash differs from the incoming one.
                put("user_hash", userHash)
                // The whole object is also kept as serialized_data, next to the separate columns.
                put("serialized_data", serialize())
            }
            UserMessage::class,
            FileMessage2::class,
            BotMessage::class,
            AdminMessage::class,
            BaseMessage::class -> (this@toContentValues as BaseMessage).also { message ->
                put("channel_url", message.channelUrl)
                put("channel_type", message.channelType.value)
                put("message_id", message.messageId)
                put("message", message.message)
                put("request_id", message.requestId)
                put("created_at", message.createdAt)
                put("updated_at", message.updatedAt)
                put("sending_status", message.sendingStatus.value)
                put("notification_message_status", message.notificationMessageStatus.value)
                put("custom_type", message.customType)
                put("sender_user_id", message.sender?.userId ?: "")
                put(
                    "message_type", when (message) {
                        is UserMessage -> MessageTypeFilter.USER.value
                        is FileMessage -> MessageTypeFilter.FILE.value
                        is AdminMessage -> MessageTypeFilter.ADMIN.value
                        else -> ""
                    }
                )
                put("parent_message_id", message.parentMessageId)
                put("is_reply_to_channel", message.isReplyToChannel)
                put("poll_id", message.poll?.id ?: 0L)
                setOf("message", "custom_type").also {
                    put("serialized_data", message.serialize(it))
                }
                put("auto_resend_registered", message.autoResendRegistered)
                put("previous_message_id", message.previousMessageId ?: 0L)
            }
        }
    }

    override fun getTableName() = "sendbird_user_table"

    /**
     * Conditional rewrite used when the insert fails; the joined WHERE clause is "user_updated_at
     * < ? AND NOT user_hash = ? AND user_id = ?". Example: a stored row has updated_at 100 and
     * hash 5. Params with lastUpdatedAt 200 and hash 7 match, so one row is rewritten and 1 is
     * returned. The same params with hash 5, or with lastUpdatedAt 90, match nothing and return 0.
     * A stored NULL hash makes NOT user_hash = ? evaluate to NULL in SQL, so such a row is never
     * updated here.
     */
    private fun update(params: UserCacheParams): Long {
        val user = params.user
        val lastUpdatedAt = params.lastUpdatedAt
        Logger.dev(PredefinedTag.DB, ">> UserDaoImpl::update() userId:[${user.userId}]")
        return user.toContentValues(lastUpdatedAt).let { contentValues ->
            arrayOf(
                "user_updated_at < ?",
                "NOT user_hash = ?",
                "user_id = ?"
            ).joinToString(" AND ").let { whereClause ->
                arrayOf(
                    lastUpdatedAt.toString(), user.userHash.toString(), user.userId
                ).let { whereArgs ->
                    super.update(getTableName(), contentValues, whereClause, whereArgs).toLong()
                }
            }
        }
    }

    override fun clear() {
        Logger.dev(PredefinedTag.DB, ">> UserDaoImpl::clear()")
        // No where clause or arguments are passed, so the delete is not limited to any rows.
        delete(getTableName(), null, null)
    }

    /**
     * An empty params list returns an empty list without touching the database.
     */
    override fun upsertAll(params: List<UserCacheParams>) = params.takeIf { arr ->
        arr.isNotEmpty()
    }?.let { list ->
        (Logger.dev(PredefinedTag.DB, ">> UserDaoImpl::upsertAll() count: ${list.size}")).let {
            // All inserts and their fallbacks share one write transaction on writableDb.
            ArrayList<User>().let { users ->
                writableDb.transaction {
                    // Each slot is tried as an insert first. insertOrThrow makes a failing insert,
                    // such as a clash with an existing row, throw SQLException and go to update(),
                    // instead of just returning -1.
                    list.forEach { slot ->
                        slot.user.toContentValues(slot.lastUpdatedAt).let { cv ->
                            try {
                                super.insertOrThrow(getTableName(), cv)
                            } catch (e: SQLException) {
                                // The fallback result is the affected-row count from update(), so
                                // 0 means the stored row was newer or had the same hash.
                                update(slot)
                            }
                        }.takeIf { id ->
                            id > 0L
                        }?.let {
                            // A user is reported only when its insert gave a positive id or its
                            // update changed a row; skipped users are left out of the result.
                            users.add(slot.user)
                        } ?: Unit
                    }
                    // As the block's last expression, users is what upsertAll returns.
                    users
                }
            }
        }
    } ?: emptyList()
}
