// Stand-in for the Sendbird chat SDK's FileMessageHandler (not served by any registry): callback with a file message or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.FileMessage

fun interface FileMessageHandler {
    fun onResult(message: FileMessage?, e: SendbirdException?)
}
