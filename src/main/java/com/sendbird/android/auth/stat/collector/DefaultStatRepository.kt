/*
 * Holds DefaultStat records in two in-memory lists, each guarded by its own lock, backed by
 * DefaultStatPrefs. A stat saved while PENDING goes to the pending list, and one saved while
 * ENABLED or COLLECT_ONLY goes to the cache; both are also appended to prefs. A change to ENABLED
 * or COLLECT_ONLY moves pending stats into the cache. getPending and the send callback work only
 * on the front of the cache, and after a success the stored stats are rewritten from what remains.
 * flush reloads stored stats into the pending list so they reach the cache on the next enabling
 * change.
 */
package com.sendbird.android.auth.stat.collector

import android.content.Context
import logging.AuthLogger
import com.sendbird.android.auth.internal.utils.CollectionUtils
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.stat.BaseStat
import com.sendbird.android.auth.stat.DefaultStat
import com.sendbird.android.auth.stat.DefaultStatPrefs
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatType
import com.sendbird.android.exception.SendbirdException

class DefaultStatRepository(context: Context, appId: String) : StatCollectorRegistry {

    /**
     * Stats ready to send, in save order; getPending reads from the front, and a successful send
     * removes the same count from the front.
     */
    private val cachedDefaultStats = mutableListOf<DefaultStat>()
    /**
     * Stats saved while PENDING, or reloaded by flush, held until the state becomes ENABLED or
     * COLLECT_ONLY.
     */
    private val pendingDefaultStats = mutableListOf<DefaultStat>()
    val defaultStatPrefs by lazy { DefaultStatPrefs(appId, context) }

    /**
     * Filters both lists and the stored stats by type, so a type that is no longer allowed is
     * neither sent nor kept.
     */
    override fun clearDisallowedStats(allowedStatTypes: Set<StatType>) {
        synchronized(cachedDefaultStats) {
            cachedDefaultStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        synchronized(pendingDefaultStats) {
            pendingDefaultStats.removeAll { !allowedStatTypes.contains(it.type) }
        }
        defaultStatPrefs.clearDisallowedStats(allowedStatTypes)
    }

    override fun onStateChanged(state: StatCollectorManager.State, statConfig: StatConfig) {

        AuthLogger.dev(">> DefaultStatRepository::onStatStatusChanged() stats: $state")

        when (state) {
            StatCollectorManager.State.DISABLED -> clear()
            StatCollectorManager.State.PENDING -> {}
            StatCollectorManager.State.ENABLED,
            StatCollectorManager.State.COLLECT_ONLY -> {
                // Each pending stat is moved into the cache. It is already stored in prefs.
                CollectionUtils.copyAndClear(pendingDefaultStats).forEach {
                    synchronized(cachedDefaultStats) { cachedDefaultStats.add(it) }
                }
            }
        }
    }

    override fun getPending(batch: Int): List<BaseStat> {
        synchronized(cachedDefaultStats) {
            // take returns a new list of at most batch entries, so later changes to the cache do
            // not alter what the caller holds.
            return cachedDefaultStats.take(batch)
        }
    }

    override fun shouldCollect(statConfig: StatConfig, fromAuth: Boolean): Boolean {
        val count = cachedDefaultStats.size
        val lowerThreshold = statConfig.lowerThreshold
        AuthLogger.dev(
            "++ DefaultStatRepository appendStatAsJson. "
            + "count: $count lowerThreshold=$lowerThreshold, fromAuth=$fromAuth"
        )

        // Example: with lowerThreshold 0, an empty cache never triggers a send.
        if (count <= lowerThreshold) {
            return false
        }

        // Without auth, only the count matters: with minStatCount 10 a send fires at counts 10,
        // 20, 40 and 60 but not at 15 or 30, and a negative minStatCount turns this path off.
        if (!fromAuth) {
            val minStatCount = statConfig.minStatCount
            if (minStatCount < 0) {
                return false
            }

            return count == minStatCount || count % 20 == 0
        }

        // When the call comes from auth, any count above the threshold is enough once the minimum
        // interval since the last send has passed.
        val lastSentAt = defaultStatPrefs.lastSentAt
        val minimumInterval = statConfig.minIntervalSec * 1000
        val interval = DeviceClock.getDeviceTimestamp() - lastSentAt

        AuthLogger.dev(
            "++ DefaultStatRepository lastSentAt: $lastSentAt, "
                + "interval: $interval, minInterval: $minimumInterval"
        )
        return interval >= minimumInterval
    }

    override fun onSendFailed(stats: List<BaseStat>, e: SendbirdException?) {
        AuthLogger.dev(
            ">> DefaultStatRepository::onStatsSent(stats: ${stats.size}, e: $e"
        )
        if (e == null) {
            // The sent stats are taken to be the first stats.size cached entries, as getPending
            // returned them; with 7 cached and 5 sent, 2 remain, and if more were sent than are
            // cached, subList throws and the cache is emptied.
            val afterRemoved = synchronized(cachedDefaultStats) {
                var afterRemoved =
                    try {
                        cachedDefaultStats.subList(stats.size, cachedDefaultStats.size).toList()
                    } catch (exception: Exception) {
                        emptyList<DefaultStat>()
                    }

                cachedDefaultStats.clear()
                cachedDefaultStats.addAll(afterRemoved)

                AuthLogger.dev(
                    "sent stats: ${stats.size}, remaining: ${afterRemoved.size}, " +
                        "cached stat count: ${cachedDefaultStats.size}"
                )
                afterRemoved
            }

            defaultStatPrefs.updateLastSentAt()
            // Stored stats are cleared and rewritten from the remaining cache, so prefs hold what
            // is still waiting to be sent.
            defaultStatPrefs.clearStats()
            defaultStatPrefs.replaceStats(afterRemoved)
        }
    }

    override fun clear() {
        synchronized(cachedDefaultStats) {
            cachedDefaultStats.clear()
        }
        synchronized(pendingDefaultStats) {
            pendingDefaultStats.clear()
        }
        defaultStatPrefs.clearAll()
    }

    /**
     * Returns true when the stat was taken; a wrong type or DISABLED state returns false and
     * stores nothing.
     */
    override fun isAllowed(stateAtSave: StatCollectorManager.State, stat: BaseStat): Boolean {
        AuthLogger.dev(
            ">> DefaultStatRepository::saveStats(stat: $stat) state: $stateAtSave"
        )
        if (stat !is DefaultStat) {
            AuthLogger.dev(
                ">> DefaultStatRepository::appendStats(stat: $stat) invalid stat type"
            )
            return false
        }

        when (stateAtSave) {
            StatCollectorManager.State.DISABLED -> return false
            StatCollectorManager.State.PENDING -> {
                synchronized(pendingDefaultStats) {
                    pendingDefaultStats.add(stat)
                }
                defaultStatPrefs.appendStat(stat)
            }
            StatCollectorManager.State.ENABLED,
            StatCollectorManager.State.COLLECT_ONLY -> {
                synchronized(cachedDefaultStats) {
                    cachedDefaultStats.add(stat)
                }
                defaultStatPrefs.appendStat(stat)
            }
        }

        return true
    }

    override fun flush() {
        // Stored stats are added to the pending list without clearing it first; they only move to
        // the cache on the next ENABLED or COLLECT_ONLY change.
        val stored = defaultStatPrefs.stats
        synchronized(pendingDefaultStats) {
            pendingDefaultStats.addAll(stored)
        }
    }
}
