/*
 * Plain holder for an opened WebSocket connection's host, connection id, start time, opening
 * latency and optional DNS lookup result.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.auth.network.DnsLookUpResult

internal data class WsOpenedStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
    val webSocketOpenedLatency: Long,
    val dnsLookUpResult: DnsLookUpResult?,
)
