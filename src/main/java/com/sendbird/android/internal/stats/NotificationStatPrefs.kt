/*
 * Keeps realtime stats as a set of JSON strings in a private SharedPreferences file, next to a
 * last-sent timestamp. Each write reads the whole set through getStats, changes it, and writes it
 * all back with apply, holding the instance lock so synchronized writers here don't overwrite each
 * other's entries.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.internal.JsonSerializer
import com.sendbird.android.internal.utils.DeviceTimeUtils
import logging.DisplayTextListener

internal class NotificationStatPrefs(context: Context) {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("com.sendbird.sdk.messaging.realtime_stats_preference", Context.MODE_PRIVATE)
    }

    @Synchronized
    fun appendStat(stat: RealtimeStat) {
        DisplayTextListener.d("appendStat(stat: $stat)")
        // Entries that fail to parse in getStats, or that serialize to null, are dropped on
        // rewrite, and identical serialized stats collapse into one set entry.
        val stats = getStats() + stat
        preferences.edit().apply {
            putStringSet(
                "PREFERENCE_KEY_STATS",
                stats.mapNotNull { JsonSerializer.instance.serialize(it) }.toSet()
            )
        }.apply()
    }

    @Synchronized
    fun clearAll() {
        DisplayTextListener.d("clearAll()")
        // Unlike clearStats, this also erases the last-sent timestamp.
        preferences.edit().clear().apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        DisplayTextListener.d("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        val stats = getStats()
        saveStats(stats.filter { allowedStatTypes.contains(it.type) })
    }

    @Synchronized
    fun clearStats() {
        DisplayTextListener.d("clearStats()")
        preferences.edit().apply {
            remove("PREFERENCE_KEY_STATS")
        }.apply()
    }

    /**
     * With nothing stored, this returns the current device time, so a fresh store reads as just
     * sent.
     */
    fun getLastSentAt() =
        preferences.getLong("PREFERENCE_KEY_LAST_SENT_AT", DeviceTimeUtils.getDeviceTimestamp())

    fun getStats(): List<RealtimeStat> {
        return loadStatStrings().mapNotNull { toRealtimeStat(it) }
    }

    private fun loadStatStrings(): MutableSet<String> {
        return preferences.getStringSet("PREFERENCE_KEY_STATS", LinkedHashSet())?.toMutableSet()
            ?: LinkedHashSet()
    }

    @Synchronized
    fun saveStats(stats: List<RealtimeStat>) {
        preferences.edit().apply {
            putStringSet(
                "PREFERENCE_KEY_STATS",
                stats.map { JsonSerializer.instance.serialize(it) }.toSet()
            )
        }.apply()
    }

    @Synchronized
    internal fun updateLastSentAt(time: Long = DeviceTimeUtils.getDeviceTimestamp()) {
        DisplayTextListener.d("updateLastSentAt()")
        // Only moves the timestamp forward; the contains check matters because the fallback is
        // "now", e.g. nothing stored, time 1000, now 2000 still writes 1000.
        if (!preferences.contains("PREFERENCE_KEY_LAST_SENT_AT") || getLastSentAt() < time) {
            preferences.edit().putLong("PREFERENCE_KEY_LAST_SENT_AT", time).apply()
        }
    }
}
