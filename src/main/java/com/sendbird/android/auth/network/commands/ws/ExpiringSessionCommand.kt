/*
 * Reads an EXPR frame. When the frame has no "reason" field, reason falls back to a fixed default
 * code, and a missing expires_in is read as 0.
 */
package com.sendbird.android.auth.network.commands.ws

import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.network.commands.CommandType

internal class ExpiringSessionCommand(payload: String) : ReceiveCommand(CommandType.EXPR, payload) {

    private val expiresIn = json.getLongOrDefault(KEY_EXPIRES_IN, 0L)
    val reason = json.getIntOrDefault(KEY_REASON, 400309)

    companion object {
        private const val KEY_EXPIRES_IN = "expires_in"
        private const val KEY_REASON = "reason"
    }
}
