/*
 * Immutable record of a successful connection's details, timing latencies and an optional DNS
 * lookup result.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.auth.network.DnsLookUpResult

data class ConnectedStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val logiReceivedLatency: Long,
    val dnsLookUpResult: DnsLookUpResult?,
)
