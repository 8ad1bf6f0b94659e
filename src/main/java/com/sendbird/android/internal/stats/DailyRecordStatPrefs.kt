/*
 * Stores daily record stats in private shared preferences as one JSON string per stat key, with a
 * last-sent timestamp under its own key. upsertStat merges an incoming stat into the stored one
 * through update. markStatsDeleted overwrites keys with a "deleted" marker. The pending getters
 * skip the timestamp key and any key containing today's yyyyMMdd date, and they return nothing
 * when that date is empty. clearDisallowedStats drops entries whose type is not allowed; mutators
 * are synchronized and writes are applied asynchronously.
 */
package com.sendbird.android.internal.stats

import android.content.Context
import android.content.SharedPreferences
import com.sendbird.android.internal.GsonProvider
import com.sendbird.android.internal.utils.DateFormatUtils
import com.sendbird.android.internal.utils.DeviceTimeUtils
import logging.DisplayTextListener

internal class DailyRecordStatPrefs(context: Context) {
    /**
     * Opened lazily on first access.
     */
    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(DAILY_RECORD_STATS_PREFERENCE, Context.MODE_PRIVATE)
    }

    // Today's date in the form used by the stat keys; empty if it can't be formatted.
    private val today: String
        get() = DateFormatUtils.toDateString(DeviceTimeUtils.getDeviceTimestamp(), "yyyyMMdd").orEmpty()

    @Synchronized
    fun markStatsDeleted(stats: List<BaseStat>) {
        // Stats that are not DailyRecordStat are ignored, and repeated keys collapse through
        // toSet.
        val statKeys = stats
            .filterIsInstance<DailyRecordStat>()
            .map { it.key }.toSet()

        // The marker makes later upserts for these keys be ignored.
        val editor = preferences.edit()
        statKeys.forEach { key ->
            editor.putString(key, "deleted")
        }
        editor.apply()
    }

    @Synchronized
    fun upsertStat(stat: DailyRecordStat) {
        val existingStat = preferences.getString(stat.key, null)
        if (existingStat == "deleted") return

        // If the key is absent, the incoming stat is stored as it is; otherwise the stored JSON is
        // parsed and merged through update, and the incoming stat replaces the stored one if that
        // chain yields null.
        val updatedStat = existingStat
            ?.toDailyRecordStat()
            ?.update(stat)
            ?: stat

        // The merged result is written back under the same key, replacing the previous JSON.
        val updatedStatString = GsonProvider.gson.toJson(updatedStat)

        preferences.edit().putString(stat.key, updatedStatString).apply()
    }

    fun countPendingStats(): Int {
        var count = 0
        // Entries keyed with today's date are left out because that day is still accumulating;
        // only keys from other dates are counted.
        preferences.all.forEach { (key, _) ->
            if (key == PREFERENCE_KEY_LAST_SENT_AT) return@forEach
            // The date is read from the device clock again for each key.
            val today = today
            if (today.isEmpty() || key.contains(today)) return@forEach
            count++
        }
        return count
    }

    fun getPendingStats(): List<DailyRecordStat> {
        val keys = mutableListOf<String>()

        preferences.all.forEach { (key, _) ->
            if (key == PREFERENCE_KEY_LAST_SENT_AT) return@forEach
            val today = today
            if (today.isEmpty() || key.contains(today)) return@forEach
            keys.add(key)
        }

        // Values that are missing or yield no stat are dropped, so this list can be shorter than
        // countPendingStats.
        return keys.mapNotNull { key ->
            preferences.getString(key, null)?.toDailyRecordStat()
        }
    }

    val lastSentAt: Long
        get() = preferences.getLong(PREFERENCE_KEY_LAST_SENT_AT, 0L)

    @Synchronized
    internal fun updateLastSentAt(value: Long = DeviceTimeUtils.getDeviceTimestamp()) {
        DisplayTextListener.d("DailyStats updateLastSentAt()")
        // Keeps the stored time from moving backwards; for example, if 500 is stored, 400 is
        // ignored. Because an absent value reads as 0, any positive value is stored the first
        // time.
        if (lastSentAt >= value) return
        preferences.edit().putLong(PREFERENCE_KEY_LAST_SENT_AT, value).apply()
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        DisplayTextListener.d("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        // A value that is not a string, or that yields no stat, has a null type that is not in the
        // allowed set, so it is removed as well.
        val keyToStatMap = preferences.all
            .filterKeys { it != PREFERENCE_KEY_LAST_SENT_AT }
            .filterValues { statString ->
                (statString as? String)
                    ?.toDailyRecordStat()
                    ?.type !in allowedStatTypes
            }
        val editor = preferences.edit()
        // All removals are collected in one editor and applied together.
        keyToStatMap.keys.forEach(editor::remove)
        editor.apply()
    }

    @Synchronized
    fun clearAll() {
        // Also removes the last-sent timestamp, so lastSentAt reads 0 afterwards.
        preferences.edit().clear().apply()
    }

    companion object {
        private const val DAILY_RECORD_STATS_PREFERENCE =
            "com.sendbird.sdk.messaging.daily_record_stats_preference"

        private const val PREFERENCE_KEY_LAST_SENT_AT = "PREFERENCE_KEY_LAST_SENT_AT"
    }
}
