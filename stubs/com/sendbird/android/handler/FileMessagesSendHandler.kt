// Stand-in for the Sendbird chat SDK's FileMessagesSendHandler (not served by any registry): one result per file message, then the end of the batch.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.FileMessage

interface FileMessagesSendHandler {
    fun onResult(message: FileMessage?, e: SendbirdException?)
    fun onComplete(e: SendbirdException?)
}
