/*
 * Singleton over a SharedPreferences file that holds channel sync state. This state includes sync
 * tokens and synced channel URL sets for the last-message, chronological and alphabetical orders,
 * changelog tokens and timestamps, and completion flags. init must supply the file first; until
 * then getPreferences returns null. Reads and writes go through the Preferences getters, putters
 * and remove. Two reset paths exist: clearSyncTokens drops only the listed sync keys, while
 * resetKeepingChangelogBase wipes the file but restores the changelog base timestamp.
 */
package com.sendbird.android.auth.pref

import android.content.Context
import android.content.SharedPreferences

internal object LocalCachePrefs : Preferences {

    /**
     * Null until init runs; after that it is never replaced.
     */
    private var preferences: SharedPreferences? = null

    /** list of keys **/
    private const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE_V2 =
        "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE_V2"
    private const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL_V2 =
        "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL_V2"
    private const val KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL_V2 =
        "KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL_V2"
    private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE =
        "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE"
    private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL =
        "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL"
    private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL =
        "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL"

    /**
     * These two keys are public, unlike the rest, so code outside this object can name them.
     */
    const val KEY_CHANNEL_SYNC_COMPLETE = "KEY_CHANNEL_SYNC_COMPLETE"
    const val KEY_FASTEST_COMPLETED_ORDER = "KEY_FASTEST_COMPLETED_ORDER"

    private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN"
    private const val KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS = "KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS"
    private const val KEY_CHANGELOG_BASE_TS = "KEY_CHANGELOG_BASE_TS"

    // Represents a specific set of channel_urls that have already been synced
    private const val KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE = "KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE"
    private const val KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL = "KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL"
    private const val KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL = "KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL"

    override val prefsName: String
        get() = "com.sendbird.sdk.messaging.local_cache_preference"

    /**
     * Synchronized with getPreferences, so concurrent first calls open the file once and readers
     * see the assigned value. Later calls change nothing and still return true.
     */
    @Synchronized
    fun init(context: Context): Boolean {
        if (preferences != null) {
            return true
        }
        preferences = context.applicationContext.getSharedPreferences(
            prefsName,
            Context.MODE_PRIVATE
        )
        return true
    }

    /**
     * Clears all keys under the LocalCache namespace except the changelog base timestamp.
     */
    fun resetKeepingChangelogBase() {
        // Read before clearAll; reading afterwards would always find nothing. When it was never
        // stored, the value is null and nothing is restored.
        val value = getLong(KEY_CHANGELOG_BASE_TS)

        clearAll()

        if (value != null) {
            putLong(KEY_CHANGELOG_BASE_TS, value)
        }
    }

    /**
     * KEY_CHANGELOG_BASE_TS and any key not listed here survive this call.
     */
    fun clearSyncTokens() {
        remove(KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_LASTMESSAGE_V2)
        remove(KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_CHRONOLOGICAL_V2)
        remove(KEY_LAST_CHANNEL_SYNCED_TOKEN_FROM_ALPHABETICAL_V2)
        remove(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_LASTMESSAGE)
        remove(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_CHRONOLOGICAL)
        remove(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN_BY_ALPHABETICAL)
        remove(KEY_CHANNEL_SYNC_COMPLETE)
        remove(KEY_FASTEST_COMPLETED_ORDER)
        remove(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TOKEN)
        remove(KEY_LAST_CHANNEL_CHANGELOGS_SYNC_TS)
        remove(KEY_SYNCED_CHANNEL_URLS_BY_LASTMESSAGE)
        remove(KEY_SYNCED_CHANNEL_URLS_BY_CHRONOLOGICAL)
        remove(KEY_SYNCED_CHANNEL_URLS_BY_ALPHABETICAL)
    }

    @Synchronized
    override fun getPreferences(): SharedPreferences? {
        return preferences
    }
}
