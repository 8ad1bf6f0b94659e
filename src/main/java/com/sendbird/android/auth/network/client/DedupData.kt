/*
 * Pairs an event key with its command type; both fields must match to deduplicate.
 */
package com.sendbird.android.auth.network.client

import com.sendbird.android.auth.network.commands.CommandType

data class DedupData(
    val key: String,
    val type: CommandType
)
