/*
 * Keeps default stats as a string set of JSON entries in private shared preferences, together with
 * a separately stored count and a last-sent timestamp. appendStat reparses every stored stat, adds
 * one and rewrites the whole set. saveStats replaces the set and sets the count to the list size,
 * and clearDisallowedStats filters by type and then saves. The count is kept on its own key and is
 * not derived from the set, where identical JSON entries collapse into one.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import com.sendbird.android.internal.GsonProvider
import com.sendbird.android.internal.utils.DeviceTimeUtils
import logging.DisplayTextListener

internal class DefaultStatPrefs(context: Context) {
    private val preferences by lazy {
        context.getSharedPreferences(DEFAULT_STATS_PREFERENCE, Context.MODE_PRIVATE)
    }

    /**
     * Each read returns a new mutable copy, and a missing key gives an empty set.
     */
    private val statStrings: MutableSet<String>
        get() = preferences.getStringSet(PREFERENCE_KEY_STATS, mutableSetOf())?.toMutableSet()
            ?: mutableSetOf()

    @Synchronized
    internal fun updateLastSentAt(value: Long = DeviceTimeUtils.getDeviceTimestamp()) {
        DisplayTextListener.d("updateLastSentAt()")
        // lastSentAt falls back to the current time, so without the contains check a first call
        // whose value is not after now would store nothing.
        if (preferences.contains(PREFERENCE_KEY_LAST_SENT_AT) && lastSentAt >= value) return
        preferences.edit().putLong(PREFERENCE_KEY_LAST_SENT_AT, value).apply()
    }

    /**
     * When no value is stored, this returns the current device time rather than 0.
     */
    val lastSentAt: Long
        get() = preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, DeviceTimeUtils.getDeviceTimestamp())

    /**
     * Entries that do not parse are dropped.
     */
    val stats: List<DefaultStat>
        get() = statStrings.mapNotNull { it.toDefaultStat() }

    val statCount: Int
        get() = preferences.getInt(PREFERENCE_KEY_STAT_COUNT, 0)

    @Synchronized
    fun saveStats(stats: List<DefaultStat>) {
        val editor = preferences.edit()
        editor.putStringSet(PREFERENCE_KEY_STATS, stats.map { GsonProvider.gson.toJson(it) }.toSet())
        editor.putInt(PREFERENCE_KEY_STAT_COUNT, stats.size)
        editor.apply()
    }

    @Synchronized
    fun appendStat(stat: DefaultStat) {
        DisplayTextListener.d("appendStat(stat: $stat)")
        // Every stored stat is parsed and serialized again to rebuild the set.
        val statsToUpdate = stats + stat
        // The count rises by one even if the new JSON already exists in the set.
        val statCountToUpdate = statCount + 1

        val editor = preferences.edit()
        editor.putStringSet(
            PREFERENCE_KEY_STATS,
            statsToUpdate.mapNotNull { GsonProvider.gson.toJson(it) }.toSet()
        )
        editor.putInt(PREFERENCE_KEY_STAT_COUNT, statCountToUpdate)
        editor.apply()
    }

    @Synchronized
    fun clearStats() {
        DisplayTextListener.d("clearStats()")
        val editor = preferences.edit()
        editor.remove(PREFERENCE_KEY_STATS)
        // The count is set to 0 explicitly, which matches the getter's default.
        editor.putInt(PREFERENCE_KEY_STAT_COUNT, 0)
        editor.apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        DisplayTextListener.d("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        val allowedStats = stats.filter { it.type in allowedStatTypes }
        // The count becomes the size of the filtered list. saveStats takes the same monitor again,
        // which is allowed because the lock is reentrant.
        saveStats(allowedStats)
    }

    @Synchronized
    fun clearAll() {
        DisplayTextListener.d("clearAll()")
        // Also removes the timestamp, so lastSentAt falls back to the current time.
        preferences.edit().clear().apply()
    }

    companion object {
        private const val DEFAULT_STATS_PREFERENCE =
            "com.sendbird.sdk.messaging.default_stats_preference"

        private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
        private const val PREFERENCE_KEY_STAT_COUNT = "PREFERENCE_KEY_STAT_COUNT"
        private const val PREFERENCE_KEY_STATS = "PREFERENCE_KEY_STATS"
    }
}
