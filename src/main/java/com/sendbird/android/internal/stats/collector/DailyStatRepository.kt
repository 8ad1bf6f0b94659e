/*
 * Keeps daily record stats only in DailyRecordStatPrefs, with no in-memory list, so every read and
 * write goes straight to preferences. Stats are upserted while collection is enabled, collect-only
 * or pending. takeStats reads the pending set back, and isSendable allows a send only when stats
 * are pending and the minimum interval has passed. After a successful send, onStatsSent marks the
 * batch deleted and records the send time; a DISABLED status change wipes the stored stats.
 */
package com.sendbird.android.internal.stats.collector

import android.content.Context
import com.sendbird.android.exception.SendbirdException
import logging.Logger
import com.sendbird.android.internal.stats.BaseStat
import com.sendbird.android.internal.stats.DailyRecordStat
import com.sendbird.android.internal.stats.DailyRecordStatPrefs
import com.sendbird.android.internal.stats.StatCollectorManager
import com.sendbird.android.internal.stats.StatCollectorManager.State
import com.sendbird.android.internal.stats.StatConfig
import com.sendbird.android.internal.stats.StatType
import com.sendbird.android.internal.utils.DeviceTimeUtils

internal class DailyStatRepository(context: Context) : StatRepository {
    /**
     * The preferences are created on first use, so they are opened only when a stat method first
     * touches them.
     */
    internal val dailyRecordStatPrefs: DailyRecordStatPrefs by lazy { DailyRecordStatPrefs(context) }

    override fun saveStats(state: State, stat: BaseStat): Boolean  {
        Logger.dev(">> DailyStatRepository::saveStats(stat: $stat) state: $state")
        // Any other stat type is refused with false, so the caller knows the stat was not stored
        // here.
        if (stat !is DailyRecordStat) {
            Logger.dev(">> DailyStatRepository::appendStats(stat: $stat) invalid stat type")
            return false
        }
        when (state) {
            State.ENABLED, State.COLLECT_ONLY -> {
                dailyRecordStatPrefs.upsertStat(stat)
            }

            // Pending stats are upserted the same way as enabled ones, because there is no
            // separate pending store here.
            State.PENDING -> {
                dailyRecordStatPrefs.upsertStat(stat)
            }

            State.DISABLED -> {
                return false
            }
        }

        return true
    }

    override fun takeStats(count: Int): List<BaseStat> {
        val stats = dailyRecordStatPrefs.getPendingStats()
        return stats.take(count)
    }

    /**
     * fromAuth is not read; only the pending count and the time since the last send decide.
     * minInterval is in seconds, so a minInterval of 60 needs at least 60000 ms since
     * getLastSentAt.
     */
    override fun isSendable(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        val intervalMs = statConfig.minInterval * 1000L
        val count = dailyRecordStatPrefs.countPendingStats()
        Logger.dev("isSendable() count: $count")
        if (count <= 0) return false

        val lastSentAt = dailyRecordStatPrefs.getLastSentAt()
        val interval = DeviceTimeUtils.getDeviceTimestamp() - lastSentAt
        Logger.dev("isSendable() interval: $interval, count: $count, minimum interval: $intervalMs")
        return interval >= intervalMs
    }

    override fun onStatsSent(stats: List<BaseStat>, e: SendbirdException?) {
        Logger.dev(">> DailyStatRepository::onStatsSent(stats: ${stats.size}, e: $e")
        // On a failure nothing is marked, so the same stats stay pending and takeStats returns
        // them again.
        if (e == null) {
            // update last sent at
            dailyRecordStatPrefs.updateLastSentAt()
            dailyRecordStatPrefs.markStatsDeleted(stats)
        }
    }

    override fun onStatStatusChanged(state: StatCollectorManager.State, statConfig: StatConfig) {
        Logger.dev(">> DailyStatRepository::onStatStatusChanged() stats: $state")
        when (state) {
            State.ENABLED, State.PENDING -> Unit
            State.DISABLED -> clearStats()
            State.COLLECT_ONLY -> Unit
        }
    }

    override fun loadCachedStats() {
        // no-op
    }

    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        dailyRecordStatPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun clearStats() {
        dailyRecordStatPrefs.clear()
    }
}
