/*
 * Reads an EROR frame's code and message and wraps them in a SendbirdException that is built once
 * at construction. A missing code becomes 0 and a missing message becomes an empty string.
 */
package com.sendbird.android.auth.network.commands.ws

import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.network.commands.CommandType
import com.sendbird.android.exception.SendbirdException

internal class ErrorCommand(payload: String) : ReceiveCommand(CommandType.EROR, payload) {
    private val errorCode: Int = json.getIntOrDefault(CODE, 0)
    private val message = json.getStringOrDefault(MESSAGE, "")
    val exception = SendbirdException(message, errorCode)

    companion object {
        private const val CODE = "code"
        private const val MESSAGE = "message"
    }
}
