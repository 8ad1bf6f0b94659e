/*
 * Stores DailyStat records directly in DailyRecordStatPrefs, which is created for the given appId,
 * and serves them to the stat collector through StatCollectorRegistry. Any state except DISABLED
 * saves a stat straight to prefs, so there is no separate pending list. Only stats from previous
 * days are offered for sending, and only after the configured minimum interval has passed since
 * the last recorded send. A send callback with a null exception stamps the send time and marks
 * those stats deleted, and a DISABLED state wipes the prefs.
 */
package com.sendbird.android.auth.stat.collector

import android.content.Context
import logging.AuthLogger
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.stat.BaseStat
import com.sendbird.android.auth.stat.DailyRecordStatPrefs
import com.sendbird.android.auth.stat.DailyStat
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatType
import com.sendbird.android.exception.SendbirdException

class DailyStatRepository(context: Context, appId: String) : StatCollectorRegistry {

    /**
     * The prefs object is built on first access rather than in the constructor, so creating the
     * repository does not touch storage.
     */
    private val prefsHolder = lazy {
        DailyRecordStatPrefs(appId, context)
    }

    val dailyRecordStatPrefs: DailyRecordStatPrefs
        by prefsHolder

    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        dailyRecordStatPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun onStateChanged(state: StatCollectorManager.State, statConfig: StatConfig) {
        AuthLogger.dev(">> DailyStatRepository::onStatStatusChanged() stats: $state")

        when (state) {
            StatCollectorManager.State.DISABLED -> clear()
            else -> {}
        }
    }

    /**
     * The previous-day list is read fresh on each call, so stats from the current day are never
     * returned; with 5 stored and batch 3, the first 3 come back.
     */
    override fun getPending(batch: Int): List<BaseStat> {
        val stats = dailyRecordStatPrefs.previousDayStats
        return stats.take(batch)
    }

    override fun shouldCollect(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        // Converts seconds to milliseconds to match the device timestamp, e.g. 60 becomes 60000.
        val minimumInterval = statConfig.minIntervalSec * 1000
        val count = dailyRecordStatPrefs.countStatsFromPreviousDays()
        AuthLogger.dev("isSendable() count: $count")
        // With no previous-day stats there is nothing to send, whatever the interval.
        if (count <= 0) {
            return false
        }
        val lastSentAt = dailyRecordStatPrefs.getLastSentAt()
        val interval = DeviceClock.getDeviceTimestamp() - lastSentAt

        AuthLogger.dev("isSendable() interval: $interval, count: $count, minimum interval: $minimumInterval")

        // Example: now 1,000,000 ms and last sent 950,000 ms gives 50,000, which is below a 60,000
        // minimum, so this returns false.
        return interval >= minimumInterval
    }

    override fun onSendFailed(stats: List<BaseStat>, e: SendbirdException?) {
        AuthLogger.dev(
            ">> DailyStatRepository::onStatsSent(stats: ${stats.size}, e: $e"
        )
        // Only a null exception counts as success; otherwise nothing changes and getPending offers
        // the same stats again.
        if (e == null) {
            dailyRecordStatPrefs.updateLastSentAt()
            dailyRecordStatPrefs.markDeleted(stats)
        }
    }

    override fun clear() {
        dailyRecordStatPrefs.clearAll()
    }

    override fun isAllowed(stateAtSave: StatCollectorManager.State, stat: BaseStat): Boolean {
        AuthLogger.dev(
            ">> DailyStatRepository::saveStats(stat: $stat) state: $stateAtSave"
        )
        // Returning false tells the caller that this repository did not take the stat.
        if (stat !is DailyStat) {
            AuthLogger.dev(
                ">> DailyStatRepository::appendStats(stat: $stat) invalid stat type"
            )
            return false
        }
        when (stateAtSave) {
            StatCollectorManager.State.DISABLED -> return false
            // PENDING is stored the same way as ENABLED, so nothing is held back for a later state
            // change.
            StatCollectorManager.State.PENDING,
            StatCollectorManager.State.ENABLED,
            StatCollectorManager.State.COLLECT_ONLY -> {
                dailyRecordStatPrefs.saveStat(stat)
            }
        }

        return true
    }

    override fun flush() {
        // Daily stat doesn't have pending list
    }
}
