/*
 * Collects notification stats with a cache that is handed out for sending, a pending list filled
 * while paused or by loadCachedStats, and NotificationStatPrefs as storage, and also refuses
 * duplicates. saveStats rejects a stat already in the sent set or the cache. A switch to ENABLED
 * or COLLECT_ONLY replays pending stats through saveStats, so the same checks apply to them.
 * isSendable sends once the minimum count is reached or, if a send has been recorded, once the
 * interval passes. onStatsSent trims the cache, remembers the sent stats and rewrites prefs.
 */
package com.sendbird.android.internal.stats.collector

import android.content.Context
import com.sendbird.android.exception.SendbirdException
import logging.Logger
import com.sendbird.android.internal.stats.BaseStat
import com.sendbird.android.internal.stats.NotificationStat
import com.sendbird.android.internal.stats.NotificationStatPrefs
import com.sendbird.android.internal.stats.StatCollectorManager
import com.sendbird.android.internal.stats.StatCollectorManager.State
import com.sendbird.android.internal.stats.StatConfig
import com.sendbird.android.internal.stats.StatType
import com.sendbird.android.internal.utils.DeviceTimeUtils
import com.sendbird.android.internal.utils.copyAndClear

internal class NotificationStatRepository(context: Context) : StatRepository {
    internal val statsPrefs: NotificationStatPrefs by lazy { NotificationStatPrefs(context) }

    internal val cachedStats = ArrayList<NotificationStat>()
    internal val pendingStats = ArrayList<NotificationStat>()
    /**
     * Matched by the stats' equals and hashCode. Every successfully sent stat is added, and
     * clearStats does not empty this set, so a sent stat stays refused.
     */
    private val sentStats = HashSet<BaseStat>() // stats already sent, to prevent duplicates

    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        synchronized(cachedStats) {
            cachedStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        synchronized(pendingStats) {
            pendingStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        statsPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun onStatStatusChanged(state: StatCollectorManager.State, statConfig: StatConfig) {
        Logger.dev(">> NotificationStatRepository::onStatStatusChanged() stats: $state")
        when (state) {
            State.ENABLED, State.COLLECT_ONLY -> {
                val stats = pendingStats.copyAndClear()
                // Each stat goes through saveStats with the new state, so stats already sent or
                // already cached are dropped instead of moved.
                stats.forEach { saveStats(state, it) }
            }
            State.PENDING -> Unit
            State.DISABLED -> clearStats()
        }
    }

    /**
     * Stored stats land in pending and reach the cache only on the next ENABLED or COLLECT_ONLY
     * change.
     */
    override fun loadCachedStats() {
        val stored = statsPrefs.getStats()
        synchronized(pendingStats) {
            pendingStats += stored
        }
    }

    override fun saveStats(state: StatCollectorManager.State, stat: BaseStat): Boolean {
        Logger.dev(">> NotificationStatRepository::saveStats(stat: $stat) state: $state")
        if (stat !is NotificationStat) {
            Logger.dev(">> NotificationStatRepository::appendStats(stat: $stat) invalid stat type")
            return false
        }
        // The duplicate checks run before the state check, so a duplicate returns false even when
        // the state would accept it.
        synchronized(sentStats) {
            if (sentStats.contains(stat)) {
                Logger.dev(">> NotificationStatRepository::appendStats(stat: $stat) already sent")
                return false
            }
        }
        synchronized(cachedStats) {
            if (cachedStats.contains(stat)) {
                Logger.dev(">> NotificationStatRepository::appendStats(stat: $stat) already cached")
                return false
            }
        }
        when (state) {
            State.ENABLED, State.COLLECT_ONLY -> {
                synchronized(cachedStats) {
                    cachedStats += stat
                }
                statsPrefs.appendStat(stat)
            }
            State.PENDING -> {
                synchronized(pendingStats) {
                    pendingStats += stat
                }
                statsPrefs.appendStat(stat)
            }
            State.DISABLED -> {
                return false
            }
        }
        return true
    }

    override fun takeStats(count: Int): List<BaseStat> =
        synchronized(cachedStats) {
            cachedStats.take(count)
        }

    /**
     * fromAuth is not read; only the cached count and the last send time decide.
     */
    override fun isSendable(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        val count = cachedStats.size

        val minStatCount = statConfig.minStatCount
        val lowerThreshold = statConfig.lowerThreshold
        Logger.dev("++ NotificationStatRepository appendStatAsJson. count: $count, minStatCount: $minStatCount, lowerThreshold=$lowerThreshold")
        if (count <= lowerThreshold) return false

        // Example: with minStatCount 10, lowerThreshold 0, minInterval 60 and 3 cached stats, this
        // is false, so the result depends on the interval check below. At 10 or more cached stats
        // the result is true without that check.
        val minCountReached = count >= minStatCount

        // send if the minimum interval has passed since the last send
        val lastSentAt = statsPrefs.getLastSentAt()
        // With a positive lastSentAt and 70 s elapsed, 70000 >= 60000, so it sends early. When
        // lastSentAt is not positive, only minCountReached decides.
        if (!minCountReached && lastSentAt > 0) {
            val interval = statConfig.minInterval * 1000L
            val diff = DeviceTimeUtils.getDeviceTimestamp() - lastSentAt
            Logger.dev("interval: $diff, minInterval: $interval")
            if (diff >= interval) return true
        }

        return minCountReached
    }

    override fun onStatsSent(stats: List<BaseStat>, e: SendbirdException?) {
        Logger.dev(">> NotificationStatRepository::onStatsSent(stats: ${stats.size}, e: $e")
        // On an error the cache, the sent set and prefs stay as they were, so the same head is
        // retried.
        if (e == null) {
            val remaining = synchronized(cachedStats) {
                val remaining = try {
                    // Removes the first stats.size entries, which are the head that takeStats
                    // returned. A batch larger than the cache makes subList throw and empties the
                    // cache.
                    cachedStats.subList(stats.size, cachedStats.size).toList()
                } catch (ignore: Exception) {
                    emptyList()
                }
                cachedStats.clear()
                cachedStats.addAll(remaining)
                Logger.dev("sent stats: ${stats.size}, " +
                    "remaining: ${remaining.size}, cached stat count: ${cachedStats.size}")
                remaining
            }

            synchronized(sentStats) {
                sentStats.addAll(stats) // cache stats to prevent duplicate
            }
            // After the send time is recorded, prefs are reset to hold just the remaining cached
            // stats.
            statsPrefs.updateLastSentAt()
            statsPrefs.clearStats()
            statsPrefs.saveStats(remaining)
        }
    }

    override fun clearStats() {
        synchronized(cachedStats) {
            cachedStats.clear()
        }
        synchronized(pendingStats) {
            pendingStats.clear()
        }
        statsPrefs.clearAll()
    }
}
