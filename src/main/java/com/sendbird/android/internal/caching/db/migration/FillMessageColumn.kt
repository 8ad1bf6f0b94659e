/*
 * Backfills the message column of sendbird_message_table for rows where it is NULL, one batch per
 * call. runMigration reads up to one batch of those rows, newest first, and rebuilds each row as a
 * BaseMessage through MessageDaoImpl. It then writes each message's dbMessage back inside a single
 * transaction, matching rows by channel URL and message ID. It reports completion only when the
 * query returned fewer rows than the batch size, so it is meant to be run repeatedly until a short
 * batch is seen.
 */
package com.sendbird.android.internal.caching.db.migration

import android.content.ContentValues
import com.sendbird.android.internal.caching.db.MessageDao
import com.sendbird.android.internal.caching.transaction
import com.sendbird.android.internal.log.PredefinedTag
import com.sendbird.android.internal.message.MessageDaoImpl
import com.sendbird.android.message.BaseMessage
import app.logging2.AppLogger

private const val DESCRIPTION = "KEY_MIGRATION_MESSAGE_COLUMN_FILL_COMPLETED"

internal class FillMessageColumn : DbMigration<MessageDao> {
    override fun getDescription(): String = DESCRIPTION

    override fun runMigration(dao: MessageDao): Boolean {
        AppLogger.devt(PredefinedTag.DB, ">> FillMessageColumn::runMigration()")
        // Only MessageDaoImpl exposes the databases and the row mapping; any other dao reports the
        // migration as not done.
        val messageDao = dao as? MessageDaoImpl ?: return false
        val writableDatabase = messageDao.writableDatabase
        val readableDatabase = messageDao.readableDatabase
        val messages = mutableListOf<BaseMessage>()
        // One batch per run; a missing cursor counts as a full batch so the migration is not marked complete.
        val cursorCount = readableDatabase.rawQuery(
            """
                SELECT * FROM sendbird_message_table
                WHERE message IS NULL
                ORDER BY created_at DESC
                LIMIT ${DbMigration.DEFAULT.batchSize}
            """.trimIndent(),
            null
        )?.use {
            AppLogger.devt(PredefinedTag.DB, "Cursor count: ${it.count}")
            // Moves to the first row unless the cursor is already past its end, as an empty cursor
            // is, so a query with zero rows skips the loop.
            if (!it.isAfterLast) it.moveToFirst()
            while (!it.isAfterLast) {
                // Rows that cannot be turned into a message are still counted in the cursor count
                // but are not updated.
                messageDao.messageFrom(it)?.also { message ->
                    messages.add(message)
                }
                it.moveToNext()
            }
            it.count
        } ?: DbMigration.DEFAULT.batchSize

        AppLogger.devt(PredefinedTag.DB, "Found ${messages.size} messages with empty message column")
        val succeeded = if (messages.isNotEmpty()) {
            writableDatabase.transaction {
                messages.forEach {
                    AppLogger.dev("setting message column to ${it.dbMessage}")
                    val contentValues = ContentValues().apply {
                        put("message", it.dbMessage)
                    }
                    writableDatabase.update(
                        "sendbird_message_table",
                        contentValues,
                        "channel_url = ? AND message_id = ?",
                        arrayOf(it.channelUrl, it.messageId.toString())
                    )
                }
                true
            }
        } else true

        AppLogger.devt(PredefinedTag.DB, "<< FillMessageColumn succeeded: $succeeded, cursorCount: $cursorCount")
        // For example, if the batch size were 100, a full batch of 100 rows returns false so the
        // migration runs again, while 37 rows returns true.
        return succeeded && (cursorCount < DbMigration.DEFAULT.batchSize)
    }
}
