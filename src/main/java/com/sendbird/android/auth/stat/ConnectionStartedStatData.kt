/*
 * Immutable record of a started connection attempt's host, id, timing and trial count.
 */
package com.sendbird.android.auth.stat

data class ConnectionStartedStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val connectionStartedAt: Long,
    val accumulatedTrial: Int,
)
