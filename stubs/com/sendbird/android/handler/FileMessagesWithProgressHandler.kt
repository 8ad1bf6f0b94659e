// Stand-in for the Sendbird chat SDK's FileMessagesWithProgressHandler (not served by any registry): per-request upload progress, one result per file message, then the end of the batch.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.FileMessage

interface FileMessagesWithProgressHandler {
    fun onProgress(requestId: String?, bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int)
    fun onResult(message: FileMessage?, e: SendbirdException?)
    fun onComplete(e: SendbirdException?)
}
