/*
 * Immutable record of an idle connection's host, id, delay flag and trial count.
 */
package com.sendbird.android.auth.stat

data class IdleStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val accumulatedTrial: Int
)
