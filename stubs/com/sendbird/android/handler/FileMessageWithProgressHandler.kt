// Stand-in for the Sendbird chat SDK's FileMessageWithProgressHandler (not served by any registry): upload progress, then the file message or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.FileMessage

interface FileMessageWithProgressHandler {
    fun onProgress(bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int)
    fun onResult(message: FileMessage?, e: SendbirdException?)
}
