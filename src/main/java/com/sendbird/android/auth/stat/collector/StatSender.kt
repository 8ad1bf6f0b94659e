/*
 * Defines how stats enter the collector, how state changes and allowed types reach it, and how
 * sending is tried. Listeners receive Change values. getRepository exposes the
 * StatCollectorRegistry that holds the stats.
 */
package com.sendbird.android.auth.stat.collector

import com.sendbird.android.auth.stat.BaseStat
import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.stat.StatType

interface StatSender {

    fun saveStats(stateAtSave: StatCollectorManager.State, stat: BaseStat): Boolean

    fun addListener(listener: (Change) -> Unit)

    fun removeListener(listener: (Change) -> Unit)

    fun destroy()

    fun onStatStatusChanged(state: StatCollectorManager.State, statConfig: StatConfig)

    fun clearDisallowedStats(allowedStatTypes: Set<StatType>)

    fun tryToSendStats(statConfig: StatConfig, stats: Set<BaseStat>, fromAuth: Boolean = false, delay: Long? = null)

    fun getRepository(): StatCollectorRegistry
}
