/*
 * Stores default stats as a set of JSON strings in shared preferences, together with a running
 * count and the last-sent timestamp. Every append or replace rewrites the whole set from the
 * parsed stats list, so stored strings that toDefaultStat cannot parse are dropped on the next
 * write. The public mutators are synchronized on the instance.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.internal.utils.resetIfAppIdChanged
import log.Logger

internal class DefaultStatPrefs(context: Context, appId: String) {
    private val preferences: SharedPreferences by lazy { context.preferences() }

    init {
        preferences.resetIfAppIdChanged(appId)
    }

    private val statSet get() = preferences.getStringSet("PREFERENCE_KEY_STATS", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
    /**
     * With no stored value this returns the current time, which is why updateLastSentAt checks
     * contains first.
     */
    val lastSentAt get() = preferences.getLong("PREFERENCE_KEY_LAST_SENT_AT", DeviceClock.getDeviceTimestamp())
    val statCount get() = preferences.getInt("PREFERENCE_KEY_STAT_COUNT", 0)
    val stats get() = statSet.mapNotNull { it.toDefaultStat() }

    @Synchronized
    fun updateLastSentAt(tst: Long = DeviceClock.getDeviceTimestamp()) {
        Logger.dev("updateLastSentAt()")
        // With 1000 stored, a tst of 900 is skipped; with nothing stored, tst is written even
        // though lastSentAt would read as now.
        if (preferences.contains("PREFERENCE_KEY_LAST_SENT_AT") && lastSentAt >= tst) return
        preferences.edit().putLong("PREFERENCE_KEY_LAST_SENT_AT", tst).apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<String>) {
        Logger.dev("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        replaceStats(stats.filter { it.type in allowedStatTypes })
    }

    @Synchronized
    fun appendStat(stat: DefaultStat) {
        Logger.dev("appendStat(stat: $stat)")
        val newStats = stats + stat
        // The count goes up by one even when the new stat's JSON equals an existing entry and the
        // set does not grow.
        val newCount = statCount + 1
        preferences.edit {
            putStringSet("PREFERENCE_KEY_STATS", newStats.mapNotNullTo(LinkedHashSet()) { GsonHolder.gson.toJson(it) })
            putInt("PREFERENCE_KEY_STAT_COUNT", newCount)
        }
    }

    @Synchronized
    fun clearStats() {
        Logger.dev("clearStats()")
        preferences.edit {
            remove("PREFERENCE_KEY_STATS")
            putInt("PREFERENCE_KEY_STAT_COUNT", 0)
        }
    }

    @Synchronized
    fun replaceStats(stats: List<DefaultStat>) {
        preferences.edit {
            putStringSet("PREFERENCE_KEY_STATS", stats.map { GsonHolder.gson.toJson(it) }.toSet())
            // Here the count is the list size, which can exceed the set size when two stats
            // serialize to the same JSON.
            putInt("PREFERENCE_KEY_STAT_COUNT", stats.size)
        }
    }

    @Synchronized
    fun clearAll() {
        Logger.dev("clearAll()")
        preferences.edit().clear().apply()
    }
}
