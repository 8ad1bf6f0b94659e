/*
 * Keeps daily stats in shared preferences, one per key, merging repeated stats into the stored
 * record. A stat belongs to an earlier day when its key does not contain today's yyyyMMdd date.
 * markDeleted overwrites keys with a "deleted" marker instead of removing them, so saveStat
 * ignores later stats with those keys. The last-sent timestamp and app-id bookkeeping live in the
 * same preferences and are filtered out by isStatKey.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.internal.utils.DateFormats
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.internal.utils.resetIfAppIdChanged
import log.Logger

internal class DailyRecordStatPrefs(context: Context, appId: String) {
    val preferences: SharedPreferences by lazy { context.preferences() }

    init {
        preferences.resetIfAppIdChanged(appId)
    }

    /**
     * This is zero when nothing has been stored, so the first updateLastSentAt with a positive
     * timestamp always writes.
     */
    val lastSentAt: Long
        get() = preferences.getLong("PREFERENCE_KEY_LAST_SENT_AT", 0)

    // Stat keys that do not contain today's date belong to previous days.
    val previousDayStats: List<DailyStat>
        get() = preferences.all.keys
            .filter {
                if (!it.isStatKey()) return@filter false
                // Today's date is computed again for each key; if formatting returns null, no key
                // counts as coming from an earlier day.
                val yyyyMMdd = DateFormats.toDateString(DeviceClock.getDeviceTimestamp(), pattern = "yyyyMMdd")
                yyyyMMdd != null && !it.contains(yyyyMMdd)
            }
            .mapNotNull { preferences.getString(it, null)?.toDailyRecordStat() }

    @Synchronized
    internal fun updateLastSentAt(tst: Long = DeviceClock.getDeviceTimestamp()) {
        Logger.dev("DailyStats updateLastSentAt()")
        // The value only moves forward: with 1000 stored, a tst of 900 or 1000 changes nothing.
        if (lastSentAt >= tst) return
        preferences.edit { putLong("PREFERENCE_KEY_LAST_SENT_AT", tst) }
    }

    @Synchronized
    fun clearDisallowedStats(allowedStatTypes: Set<String>) {
        Logger.dev("clearDisallowedStats(allowedStatTypes: $allowedStatTypes)")
        val thoseToBeDeleted = preferences.all.filterKeys {
            it.isStatKey()
        }.filterValues {
            // Entries that are not strings, or for which toDailyRecordStat returns null, are
            // deleted as well.
            val dailyRecordStat = (it as? String)?.toDailyRecordStat() ?: return@filterValues true
            dailyRecordStat.type !in allowedStatTypes
        }
        preferences.edit { for (entry in thoseToBeDeleted) remove(entry.key) }
    }

    @Synchronized
    fun saveStat(stat: DailyStat) {
        val existingValue = preferences.getString(stat.key, null)
        // A key set by markDeleted is never rewritten here, so the incoming stat is dropped.
        if (existingValue == "deleted") return
        val existingStat = existingValue?.toDailyRecordStat()

        // An existing record absorbs the new stat through merge; otherwise the new stat is stored
        // as it is.
        val value = GsonHolder.gson.toJson(existingStat?.merge(stat) ?: stat)
        preferences.edit { putString(stat.key, value) }
    }

    @Synchronized
    fun markDeleted(stats: List<*>) {
        preferences.edit {
            // Only DailyStat items in the list are marked, and duplicate keys collapse to a single
            // write.
            for (statKey in stats.filterIsInstance<DailyStat>().map { it.key }.toSet()) {
                putString(statKey, "deleted")
            }
        }
    }

    @Synchronized
    fun clearAll() = preferences.edit { clear() }

    /**
     * This uses the same earlier-day rule as previousDayStats but counts keys without parsing
     * their values; an empty preference map yields 0.
     */
    fun countStatsFromPreviousDays(): Int = preferences.all.keys.takeIf { it.isNotEmpty() }?.run {
        count {
            if (!it.isStatKey()) return@count false
            val yyyyMMdd = DateFormats.toDateString(DeviceClock.getDeviceTimestamp(), pattern = "yyyyMMdd")
            yyyyMMdd != null && !it.contains(yyyyMMdd)
        }
    } ?: 0

    // Bookkeeping keys share the preferences with the stats.
    private fun String.isStatKey() = this != "PREFERENCE_KEY_LAST_SENT_AT" && this != "PREFERENCE_KEY_APP_ID"
}
