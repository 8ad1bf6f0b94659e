/*
 * Immutable record of a disconnection: host, connection id, delay flag, code and reason.
 */
package com.sendbird.android.auth.stat

data class DisconnectedStatData(
    val hostUrl: String,
    val connectionId: String,
    val isDelayedConnection: Boolean,
    val errorCode: Int,
    val reason: String
)
