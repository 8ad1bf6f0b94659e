/*
 * Keeps TimestampedStat records in an in-memory cache and pending list, each guarded by its own
 * lock and backed by NotificationStatPrefs, with the same cache, pending and prefs flow as the
 * default repository. It also keeps a set of stats already sent and refuses to save a stat found
 * there or already in the cache. On a change to ENABLED or COLLECT_ONLY, each pending stat goes
 * back through isAllowed, which applies those checks and also appends it to statsPrefs. A send is
 * due when the cache passes lowerThreshold and either reaches minStatCount or, after an earlier
 * recorded send, the minimum interval has passed.
 */
package com.sendbird.android.auth.stat.collector

import android.content.Context
import logging.AuthLogger
import com.sendbird.android.auth.internal.utils.CollectionUtils
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.stat.BaseStat
import com.sendbird.android.auth.stat.NotificationStatPrefs
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatType
import com.sendbird.android.auth.stat.TimestampedStat
import com.sendbird.android.exception.SendbirdException

internal class NotificationStatRepository(context: Context, appId: String) : StatCollectorRegistry {

    /**
     * The prefs object is built on first access rather than in the constructor.
     */
    private val statsPrefsHolder = lazy {
        NotificationStatPrefs(appId, context)
    }
    internal val statsPrefs: NotificationStatPrefs
        by statsPrefsHolder

    private val cachedStats = mutableListOf<TimestampedStat>()
    private val pendingStats = mutableListOf<TimestampedStat>()
    /**
     * Compared by equals and hashCode; this class only adds to it, so clear() and a DISABLED state
     * leave it as it is.
     */
    private val sentStatSet = hashSetOf<BaseStat>()

    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        synchronized(cachedStats) {
            cachedStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        synchronized(pendingStats) {
            pendingStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        statsPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun onStateChanged(state: StatCollectorManager.State, statConfig: StatConfig) {

        AuthLogger.dev(">> NotificationStatRepository::onStatStatusChanged() stats: $state")

        when (state) {
            StatCollectorManager.State.DISABLED -> clear()
            StatCollectorManager.State.PENDING -> {}
            StatCollectorManager.State.ENABLED,
            StatCollectorManager.State.COLLECT_ONLY -> {
                // Replaying through isAllowed with the new state places each stat in the cache
                // unless it was already sent or cached.
                CollectionUtils.copyAndClear(pendingStats).forEach { isAllowed(state, it) }
            }
        }
    }

    override fun getPending(batch: Int): List<BaseStat> {
        synchronized(cachedStats) {
            return cachedStats.take(batch)
        }
    }

    override fun shouldCollect(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        val count = cachedStats.size
        val minStatCount = statConfig.minStatCount
        val lowerThreshold = statConfig.lowerThreshold
        AuthLogger.dev(
            "++ NotificationStatRepository appendStatAsJson. count: $count, "
                + "minStatCount: $minStatCount, lowerThreshold=$lowerThreshold"
        )

        // Example: lowerThreshold 0, minStatCount 10; a count of 12 is due at once, while a count
        // of 3 depends on the interval.
        if (count <= lowerThreshold) {
            return false
        }

        var ret = count >= minStatCount

        val lastSentAt = statsPrefs.getLastSentAt()

        // The time check is skipped when lastSentAt is not positive, so until a send has been
        // recorded only the count can make a send due.
        if (!ret && lastSentAt > 0) {
            val minInterval = statConfig.minIntervalSec * 1000
            val interval = DeviceClock.getDeviceTimestamp() - lastSentAt
            AuthLogger.dev("interval: $interval, minInterval: $minInterval")
            if (interval >= minInterval) {
                ret = true
            }
        }
        return ret
    }

    override fun onSendFailed(stats: List<BaseStat>, e: SendbirdException?) {
        AuthLogger.dev(
            ">> NotificationStatRepository::onStatsSent(stats: ${stats.size}, e: $e"
        )
        if (e == null) {
            val afterRemoved = synchronized(cachedStats) {
                // Removes the first stats.size entries, matching what getPending returned; if more
                // were sent than are cached, subList throws and the cache is emptied.
                var afterRemoved = try {
                    cachedStats.subList(stats.size, cachedStats.size).toList()
                } catch (exception: Exception) {
                    emptyList<TimestampedStat>()
                }

                cachedStats.clear()
                cachedStats.addAll(afterRemoved)
                AuthLogger.dev(
                    "sent stats: ${stats.size}, remaining: ${afterRemoved.size}, "
                        + "cached stat count: ${cachedStats.size}"
                )
                afterRemoved
            }

            /**
             * If sent successfully, we will keep this in sent stat set
             * to prevent a duplicated stat being posted.
             *
             * Used a different storage from stat collector prefs to
             * prevent duplication.
             */
            synchronized(sentStatSet) {
                sentStatSet.addAll(stats)
            }

            statsPrefs.updateLastSentAt()
            // Stored stats are cleared and rewritten from the remaining cache, so prefs hold what
            // is still waiting.
            statsPrefs.clearStats()
            statsPrefs.replaceStats(afterRemoved)
        }
    }

    override fun clear() {
        synchronized(cachedStats) {
            cachedStats.clear()
        }
        synchronized(pendingStats) {
            pendingStats.clear()
        }
        statsPrefs.clearAll()
    }

    override fun isAllowed(stateAtSave: StatCollectorManager.State, stat: BaseStat): Boolean {
        AuthLogger.dev(
            ">> NotificationStatRepository::saveStats(stat: $stat) state: $stateAtSave"
        )
        if (stat !is TimestampedStat) {
            AuthLogger.dev(
                ">> NotificationStatRepository::appendStats(stat: $stat) invalid stat type"
            )
            return false
        }

        // The sent set is checked before the cache, and both checks run before the state is looked
        // at, so a duplicate is refused even in DISABLED state.
        synchronized(sentStatSet) {
            if (sentStatSet.contains(stat)) {
                AuthLogger.dev(
                    ">> NotificationStatRepository::appendStats(stat: $stat) already sent"
                )
                return false
            }
        }

        synchronized(cachedStats) {
            if (cachedStats.contains(stat)) {
                AuthLogger.dev(
                    ">> NotificationStatRepository::appendStats(stat: $stat) already cached"
                )
                return false
            }
        }

        when (stateAtSave) {
            StatCollectorManager.State.DISABLED -> return false
            // The pending list is not checked for duplicates here; that check happens when the
            // stats are replayed from it.
            StatCollectorManager.State.PENDING -> {
                synchronized(pendingStats) {
                    pendingStats.add(stat)
                }
                statsPrefs.appendStat(stat)
            }
            StatCollectorManager.State.ENABLED,
            StatCollectorManager.State.COLLECT_ONLY -> {
                synchronized(cachedStats) {
                    cachedStats.add(stat)
                }
                statsPrefs.appendStat(stat)
            }
        }
        return true
    }

    override fun flush() {
        // Stored stats are added to the pending list without clearing it, and are filtered by
        // isAllowed on the next ENABLED or COLLECT_ONLY change.
        val stored = statsPrefs.stats
        synchronized(pendingStats) {
            pendingStats.addAll(stored)
        }
    }
}
