/*
 * Opens and migrates the local SQLite cache holding a channel table and a message table, each row
 * keeping a few queryable columns next to a serialized blob. DbConfig supplies the file name and
 * schema version and is notified on create, open and upgrade. A fresh install runs onConfigure,
 * then onCreate, then onOpen, while an older file runs onUpgrade, which applies every migration
 * step above its stored version in ascending order. Most steps also clear the sync keys listed in
 * removeSyncKeys, so the stored state matching those keys is dropped.
 */
package com.sendbird.android.internal.caching

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.log.PredefinedTag
import com.sendbird.android.internal.message.MessageChunk
import com.sendbird.android.message.SendingStatus
import dbhandler.DbConfig
import logging.Logger
import messages.BaseMessage
import messages.FileMessage
import tables.ChannelTable

/**
 * The helper keeps the application context rather than the passed one. handler.version is compared
 * with the version stored in the file to decide between onCreate and onUpgrade.
 */
internal class PlainDatabaseHelper(
    context: Context,
    private val handler: DbConfig
) : SQLiteOpenHelper(context.applicationContext, handler.name, null, handler.version) {
    /**
     * Used only for databases created at version 2 or later, whose channel table lacks the column;
     * existing rows read the DEFAULT 0.
     */
    private fun addIsExclusiveColumn(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE sendbird_channel_table ADD is_exclusive INTEGER DEFAULT 0")
    }

    /**
     * Wipes and rebuilds both tables, so every cached channel and message is lost. The schemas
     * must match onCreate, since later migrations assume these columns exist. The sync keys are
     * cleared afterwards so that no stored sync state outlives the dropped rows.
     */
    @Suppress("StringLiteralDuplication")
    private fun createTables(db: SQLiteDatabase) {
        db.run {
            execSQL("DROP TABLE IF EXISTS sendbird_channel_table")
            execSQL(
                "CREATE TABLE IF NOT EXISTS sendbird_channel_table (" +
                    "channel_url TEXT PRIMARY KEY, " +
                    "created_at INTEGER, " +
                    "has_last_message INTEGER DEFAULT 0, " +
                    "is_frozen INTEGER DEFAULT 0, " +
                    "is_super INTEGER DEFAULT 0, " +
                    "is_broadcast INTEGER DEFAULT 0, " +
                    "is_exclusive INTEGER DEFAULT 0, " +
                    "is_public INTEGER DEFAULT 0, " +
                    "custom_type TEXT, " +
                    "member_count INTEGER, " +
                    "member_state TEXT, " +
                    "channel_name TEXT, " +
                    "last_message_ts INTEGER, " +
                    "synced_range_oldest INTEGER, " +
                    "synced_range_latest INTEGER, " +
                    "synced_range_prev_done INTEGER DEFAULT 0, " +
                    "serialized_data BLOB" +
                    ")"
            )

            execSQL("DROP TABLE IF EXISTS sendbird_message_table;")
            execSQL(
                "CREATE TABLE IF NOT EXISTS sendbird_message_table (" +
                    "channel_url TEXT, " +
                    "message_id INTEGER, " +
                    "request_id INTEGER, " +
                    "created_at INTEGER NOT NULL, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "sending_status TEXT DEFAULT 'none', " +
                    "custom_type TEXT, " +
                    "sender_user_id TEXT, " +
                    "message_type TEXT, " +
                    "parent_message_id INTEGER DEFAULT 0, " +
                    "is_reply_to_channel INTEGER DEFAULT 0, " +
                    "poll_id INTEGER DEFAULT 0, " +
                    "serialized_data BLOB, " +
                    "auto_resend_registered INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (message_id, request_id)" +
                    ")"
            )
        }

        removeSyncKeys()
    }

    /**
     * Removes each of the listed keys from SyncKeys, grouped by kind: synced tokens, changelog
     * tokens, completion flags, changelog token and timestamp, and synced channel URLs. Several
     * upgrade steps call it, and calling it more than once in one upgrade is harmless.
     */
    private fun removeSyncKeys() {
        SyncKeys.run {
            remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE")
            remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL")
            remove("KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL")

            remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE")
            remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL")
            remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL")

            remove("KEY_CHANNEL_SYNC_COMPLETE")
            remove("KEY_FASTEST_COMPLETED_ORDER")

            remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN")
            remove("KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS")

            remove("KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE")
            remove("KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL")
            remove("KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL")
        }
    }

    private fun removeInvalidLocalFileMessages(db: SQLiteDatabase) {
        // The third argument binds to the message_type placeholder, not to a sending status.
        val targetStatuses =
            arrayOf(SendingStatus.PENDING.value, SendingStatus.FAILED.value, "FILE")
        // The filter is applied in SQL and again after deserialization, because the blob, not the
        // column, decides the status that is checked.
        db.runInTransaction {
            db.query(
                "sendbird_message_table",
                null,
                "(sending_status = ? OR sending_status = ?) AND message_type = ?",
                targetStatuses,
                null,
                null,
                null
            )?.use { cursor ->
                cursor.moveToFirst()
                // moveToNext sits in finally so every path through the body advances the cursor,
                // including skipped rows that are not file messages.
                while (!cursor.isAfterLast) {
                    try {
                        val serialized =
                            cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
                        val message = BaseMessage.deserialize(serialized) as? FileMessage
                        if (message != null) {
                            if (listOf(SendingStatus.PENDING, SendingStatus.FAILED).contains(message.sendingStatus)) {
                                // A null createParams counts as having neither file nor URL, so
                                // such a row is deleted too.
                                val createParams = message.createParams
                                // A pending or failed file message without a local file or URL can't be resent.
                                if (createParams?.file == null && createParams?.fileUrl == null) {
                                    // Deletes by request_id alone, so every row sharing that
                                    // request_id goes, even though the key is (message_id,
                                    // request_id).
                                    db.delete(
                                        "sendbird_message_table",
                                        "request_id = ?",
                                        arrayOf(message.requestId)
                                    )
                                }
                            }
                        }
                    } finally {
                        cursor.moveToNext()
                    }
                }
            }
        }
    }

    /**
     * Rewrites every super channel row by round-tripping it through GroupChannel. The synced range
     * is rebuilt from its columns, resetSyncState is applied, and the result is written back with
     * update, so the row count never changes.
     */
    private fun removeMessageChunkInSuperChannel(db: SQLiteDatabase) {
        db.runInTransaction {
            db.query(
                "sendbird_channel_table",
                ChannelTable.columns(),
                "is_super = 1",
                null,
                null,
                null,
                null
            )?.use { cursor ->
                cursor.moveToFirst()
                // Rows whose blob does not deserialize to a GroupChannel are left untouched, and
                // the finally still advances the cursor.
                while (!cursor.isAfterLast) {
                    try {
                        val blob = cursor.getBlob(cursor.getColumnIndexOrThrow("serialized_data"))
                        val channel = BaseChannel.deserialize(blob) as? GroupChannel
                        if (channel != null) {
                            val oldest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_oldest"))
                            if (oldest > 0L) {
                                val latest = cursor.getLong(cursor.getColumnIndexOrThrow("synced_range_latest"))
                                // The column is stored as 1 or 0, so any other value reads as
                                // false.
                                val prevDone = cursor.getInt(cursor.getColumnIndexOrThrow("synced_range_prev_done")) == 1
                                channel.setMessageChunk(MessageChunk(oldest, latest, prevDone))
                            }
                            // The columns below are read after this call, so any change it makes
                            // to the channel is what gets written.
                            channel.resetSyncState()

                            // Every column is rewritten, not just the range ones, so the flat
                            // columns and the blob come from the same object.
                            val cv = ContentValues()
                            cv.put("channel_url", channel.url)
                            cv.put("created_at", channel.createdAt)
                            cv.put("has_last_message", if (channel.lastMessage != null) 1 else 0)
                            cv.put("is_frozen", if (channel.isFrozen) 1 else 0)
                            cv.put("is_super", if (channel.isSuper) 1 else 0)
                            cv.put("is_broadcast", if (channel.isBroadcast) 1 else 0)
                            cv.put("is_exclusive", if (channel.isExclusive) 1 else 0)
                            cv.put("is_public", if (channel.isPublic) 1 else 0)
                            cv.put("custom_type", channel.customType)
                            cv.put("member_count", channel.memberCount)
                            cv.put("member_state", channel.myMemberState.value)
                            cv.put("channel_name", channel.name)
                            // A channel with no last message sorts by its own creation time
                            // instead.
                            cv.put("last_message_ts", channel.lastMessage?.createdAt ?: channel.createdAt)
                            cv.put("serialized_data", channel.toBytes())
                            cv.put("synced_range_oldest", channel.messageChunk?.oldest ?: 0L)
                            cv.put("synced_range_latest", channel.messageChunk?.latest ?: 0L)
                            cv.put("synced_range_prev_done", if (channel.messageChunk?.prevDone == true) 1 else 0)
                            // Matches on channel_url, the primary key, so at most one row changes
                            // per channel.
                            db.update(
                                "sendbird_channel_table", cv, "channel_url = ?", arrayOf(channel.url)
                            )
                        }
                    } finally {
                        cursor.moveToNext()
                    }
                }
            }
        }
    }

    /**
     * Only the 4004 step calls this. IF EXISTS keeps it from failing on databases that never had
     * the table.
     */
    private fun dropPollTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS sendbird_poll_table")
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        Logger.log(PredefinedTag.DB, ">> SendbirdDataBaseHelper::onConfigure()")
        // Must run in onConfigure, before the helper starts using the connection.
        db.disableWriteAheadLogging()
    }

    /**
     * Creates the current schema directly, without DROP, because the file is new. Nothing is
     * migrated and no sync keys are cleared. handler.prepareCreate runs before any table exists.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger.log(PredefinedTag.DB, ">> SendbirdDataBaseHelper::onCreate()")
        handler.prepareCreate()
        db.run {
            // Must match createTables column for column. Upgrade steps such as
            // addIsExclusiveColumn assume exactly these columns.
            execSQL(
                "CREATE TABLE IF NOT EXISTS sendbird_channel_table (" +
                    "channel_url TEXT PRIMARY KEY, " +
                    "created_at INTEGER, " +
                    "has_last_message INTEGER DEFAULT 0, " +
                    "is_frozen INTEGER DEFAULT 0, " +
                    "is_super INTEGER DEFAULT 0, " +
                    "is_broadcast INTEGER DEFAULT 0, " +
                    "is_exclusive INTEGER DEFAULT 0, " +
                    "is_public INTEGER DEFAULT 0, " +
                    "custom_type TEXT, " +
                    "member_count INTEGER, " +
                    "member_state TEXT, " +
                    "channel_name TEXT, " +
                    "last_message_ts INTEGER, " +
                    "synced_range_oldest INTEGER, " +
                    "synced_range_latest INTEGER, " +
                    "synced_range_prev_done INTEGER DEFAULT 0, " +
                    "serialized_data BLOB" +
                    ")"
            )

            execSQL(
                "CREATE TABLE IF NOT EXISTS sendbird_message_table (" +
                    "channel_url TEXT, " +
                    "message_id INTEGER, " +
                    "request_id INTEGER, " +
                    "created_at INTEGER NOT NULL, " +
                    "updated_at INTEGER DEFAULT 0, " +
                    "sending_status TEXT DEFAULT 'none', " +
                    "custom_type TEXT, " +
                    "sender_user_id TEXT, " +
                    "message_type TEXT, " +
                    "parent_message_id INTEGER DEFAULT 0, " +
                    "is_reply_to_channel INTEGER DEFAULT 0, " +
                    "poll_id INTEGER DEFAULT 0, " +
                    "serialized_data BLOB, " +
                    "auto_resend_registered INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (message_id, request_id)" +
                    ")"
            )
        }
    }

    /**
     * super runs first, and handler.onOpen runs after creation or upgrade has finished.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        Logger.log(PredefinedTag.DB, ">> SendbirdDataBaseHelper::onOpen()")
        handler.onOpen()
    }

    /**
     * handler.onUpgrade is told first, then the database is changed. Each check is a separate if,
     * so an old file runs every later step in order. From version 1, createTables rebuilds
     * everything, the sync keys are cleared several times, the ALTER is skipped, and the 4002,
     * 4003 and 4004 steps still run. From version 4002, only the file message cleanup and the 4004
     * step run.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Logger.log(
            PredefinedTag.DB, ">> SendbirdDataBaseHelper::onUpgrade oldVersion=$oldVersion, newVersion=$newVersion"
        )
        handler.onUpgrade(oldVersion, newVersion)

        // Versions below 2 lose all cached data here, because createTables drops both tables.
        if (oldVersion < 2) {
            createTables(db)
        }

        if (oldVersion < 3) {
            removeSyncKeys()
        }

        if (oldVersion < 4) {
            removeSyncKeys()
        }

        // Anything older than 4001 also passes the <3 and <4 checks, so removeSyncKeys runs
        // repeatedly. This has no further effect.
        if (oldVersion < 4001) {
            // Tables built by createTables for versions before 2 already have is_exclusive.
            if (oldVersion >= 2) addIsExclusiveColumn(db)
            removeSyncKeys()
        }

        // This and the next step use only the columns created at this point, including
        // is_exclusive from the 4001 step.
        if (oldVersion < 4002) {
            removeMessageChunkInSuperChannel(db)
        }

        if (oldVersion < 4003) {
            removeInvalidLocalFileMessages(db)
        }

        // New steps for later versions go below with higher thresholds, keeping the ascending
        // order.
        if (oldVersion < 4004) {
            removeSyncKeys()
            dropPollTable(db)
        }
    }
}
