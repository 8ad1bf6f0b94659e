/*
 * Immutable record of a failed connection attempt, its latencies (login latency may be absent) and
 * the causing exception.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.exception.SendbirdException

data class ConnectionFailedStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val logiReceivedLatency: Long?,
    val e: SendbirdException,
)
