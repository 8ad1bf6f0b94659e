/*
 * Holds default stats in two in-memory lists backed by DefaultStatPrefs. The cache's head is
 * handed out for sending; the pending list holds stats that arrive while collection is paused, or
 * that loadCachedStats restores. saveStats writes each accepted stat to prefs and to one list
 * chosen by state, and a switch to ENABLED or COLLECT_ONLY moves pending entries into the cache.
 * isSendable decides when to flush from the cache size, thresholds and interval. After a
 * successful send, onStatsSent trims the sent head off the cache and rewrites prefs to match.
 */
package com.sendbird.android.internal.stats.collector

import android.content.Context
import com.sendbird.android.exception.SendbirdException
import logging.Logger
import com.sendbird.android.internal.stats.BaseStat
import com.sendbird.android.internal.stats.DefaultStat
import com.sendbird.android.internal.stats.DefaultStatPrefs
import com.sendbird.android.internal.stats.StatCollectorManager
import com.sendbird.android.internal.stats.StatCollectorManager.State
import com.sendbird.android.internal.stats.StatConfig
import com.sendbird.android.internal.stats.StatType
import com.sendbird.android.internal.utils.DeviceTimeUtils
import com.sendbird.android.internal.utils.copyAndClear

internal class DefaultStatRepository(context: Context) : StatRepository {
    internal val defaultStatPrefs: DefaultStatPrefs by lazy { DefaultStatPrefs(context) }

    /**
     * Ordered oldest first; takeStats and onStatsSent both rely on the sent batch being the
     * leading entries.
     */
    internal val cachedDefaultStats = ArrayList<DefaultStat>()
    /**
     * Filled while state is PENDING and by loadCachedStats; drained into the cache on ENABLED or
     * COLLECT_ONLY.
     */
    internal val pendingDefaultStats = ArrayList<DefaultStat>()

    override fun saveStats(state: State, stat: BaseStat): Boolean {
        Logger.dev(">> DefaultStatRepository::saveStats(stat: $stat) state: $state")
        if (stat !is DefaultStat) {
            Logger.dev(">> DefaultStatRepository::appendStats(stat: $stat) invalid stat type")
            return false
        }
        when (state) {
            State.ENABLED, State.COLLECT_ONLY -> {
                synchronized(cachedDefaultStats) {
                    cachedDefaultStats += stat
                }
                defaultStatPrefs.appendStat(stat)
            }

            State.PENDING -> {
                synchronized(pendingDefaultStats) {
                    pendingDefaultStats += stat
                }
                defaultStatPrefs.appendStat(stat)
            }

            State.DISABLED -> {
                return false
            }
        }

        return true
    }

    /**
     * Returns a new list of up to count leading cached stats; pending stats are never included.
     */
    override fun takeStats(count: Int): List<BaseStat> =
        synchronized(cachedDefaultStats) {
            cachedDefaultStats.take(count)
        }

    override fun isSendable(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        val count = cachedDefaultStats.size
        val lowerThreshold = statConfig.lowerThreshold
        Logger.dev("++ DefaultStatRepository appendStatAsJson. count: $count lowerThreshold=$lowerThreshold, fromAuth=$fromAuth")
        if (count <= lowerThreshold) return false

        // With fromAuth the count checks below are skipped, and only elapsed time against
        // minInterval seconds matters.
        if (fromAuth) {
            // do not send if last sent time is less than minimum interval
            val interval = statConfig.minInterval * 1000L
            val lastSentAt = defaultStatPrefs.getLastSentAt()
            val diff = DeviceTimeUtils.getDeviceTimestamp() - lastSentAt
            Logger.dev("++ DefaultStatRepository lastSentAt: $lastSentAt, interval: $diff, minInterval: $interval")
            return diff >= interval
        }

        val minCount = statConfig.minStatCount
        // Example: with minStatCount 5 and lowerThreshold 0, a send triggers at 5, 20, 40 and 60
        // cached stats, but not at 6 to 19. A negative minStatCount turns this path off.
        return minCount >= 0 && (count == minCount || count % 20 == 0) // flush every 20 stats
    }

    override fun onStatsSent(stats: List<BaseStat>, e: SendbirdException?) {
        Logger.dev(">> DefaultStatRepository::onStatsSent(stats: ${stats.size}, e: $e")
        // On an error nothing changes, so the same head is offered again on the next send.
        if (e == null) {
            val remaining = synchronized(cachedDefaultStats) {
                val remaining = try {
                    // Drops the first stats.size entries, which match what takeStats handed out.
                    // If the batch is larger than the cache, subList throws and the cache becomes
                    // empty.
                    cachedDefaultStats.subList(stats.size, cachedDefaultStats.size).toList()
                } catch (ignore: Exception) {
                    emptyList()
                }

                cachedDefaultStats.clear()
                cachedDefaultStats.addAll(remaining)

                Logger.dev("sent stats: ${stats.size}, " +
                    "remaining: ${remaining.size}, cached stat count: ${cachedDefaultStats.size}")
                remaining
            }
            defaultStatPrefs.updateLastSentAt()
            // Prefs are cleared and rewritten with the remaining cached stats, so storage matches
            // the trimmed cache.
            defaultStatPrefs.clearStats()
            defaultStatPrefs.saveStats(remaining)
        }
    }

    override fun onStatStatusChanged(state: StatCollectorManager.State, statConfig: StatConfig) {
        Logger.dev(">> DefaultStatRepository::onStatStatusChanged() stats: $state")
        when (state) {
            State.ENABLED, State.COLLECT_ONLY -> {
                // Pending is emptied first. Each stat then moves into the cache; it is already in
                // prefs.
                val stats = pendingDefaultStats.copyAndClear()
                synchronized(cachedDefaultStats) {
                    cachedDefaultStats += stats
                }
            }
            State.PENDING -> Unit
            State.DISABLED -> clearStats()
        }
    }

    /**
     * Restored stats go to the pending list, so they become sendable only after the next ENABLED
     * or COLLECT_ONLY status change.
     */
    override fun loadCachedStats() {
        val stored = defaultStatPrefs.getStats()
        synchronized(pendingDefaultStats) {
            pendingDefaultStats += stored
        }
    }

    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        synchronized(cachedDefaultStats) {
            cachedDefaultStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        synchronized(pendingDefaultStats) {
            pendingDefaultStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        defaultStatPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun clearStats() {
        synchronized(cachedDefaultStats) {
            cachedDefaultStats.clear()
        }
        synchronized(pendingDefaultStats) {
            pendingDefaultStats.clear()
        }
        defaultStatPrefs.clearAll()
    }
}
