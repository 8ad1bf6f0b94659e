/*
 * Keeps timestamped stats as a set of JSON strings in shared preferences, together with a
 * last-sent timestamp and no separate count. Reads parse the set through toRealtimeStat and drop
 * entries it cannot parse. Each append or replace rewrites the whole set from that parsed list,
 * and the public mutators are synchronized on the instance.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.internal.utils.resetIfAppIdChanged
import log.Logger

internal class NotificationStatPrefs(context: Context, appId: String) {
    private val preferences: SharedPreferences by lazy { context.preferences() }

    init {
        preferences.resetIfAppIdChanged(appId)
    }

    private val statSet get() = preferences.getStringSet("PREFERENCE_KEY_STATS", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
    /**
     * This defaults to the current time when unset, so reading it alone cannot tell whether a send
     * was ever recorded.
     */
    val lastSentAt get() = preferences.getLong("PREFERENCE_KEY_LAST_SENT_AT", DeviceClock.getDeviceTimestamp())
    val stats get() = statSet.mapNotNull { it.toRealtimeStat() }

    @Synchronized
    internal fun updateLastSentAt(tst: Long = DeviceClock.getDeviceTimestamp()) {
        Logger.dev("updateLastSentAt()")
        // The contains check lets the first call store tst even when it is older than the current
        // time.
        if (preferences.contains("PREFERENCE_KEY_LAST_SENT_AT") && lastSentAt >= tst) return
        preferences.edit().putLong("PREFERENCE_KEY_LAST_SENT_AT", tst).apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<String>) {
        Logger.dev("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        replaceStats(stats.filter { it.type in allowedStatTypes })
    }

    @Synchronized
    fun appendStat(stat: TimestampedStat) {
        Logger.dev("appendStat(stat: $stat)")
        val newStats = stats + stat
        preferences.edit {
            // A stat whose JSON equals an existing entry adds nothing to the set.
            putStringSet("PREFERENCE_KEY_STATS", newStats.mapNotNullTo(LinkedHashSet()) { GsonHolder.gson.toJson(it) })
        }
    }

    @Synchronized
    fun clearStats() {
        Logger.dev("clearStats()")
        preferences.edit { remove("PREFERENCE_KEY_STATS") }
    }

    @Synchronized
    fun replaceStats(stats: List<TimestampedStat>) {
        // An empty list stores an empty set, whereas clearStats removes the key.
        preferences.edit { putStringSet("PREFERENCE_KEY_STATS", stats.map { GsonHolder.gson.toJson(it) }.toSet()) }
    }

    @Synchronized
    fun clearAll() {
        Logger.dev("clearAll()")
        preferences.edit().clear().apply()
    }
}
