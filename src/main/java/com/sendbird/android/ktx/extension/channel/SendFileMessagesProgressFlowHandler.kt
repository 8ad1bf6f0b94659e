package com.sendbird.android.ktx.extension.channel

import app.sync.result.BatchSendResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessagesWithProgressHandler
import com.sendbird.android.message.FileMessage2
import kotlinx.coroutines.channels.r_2

internal class SendFileMessagesProgressFlowHandler(
    private val channel: r_2<BatchSendResult>
) : FileMessagesWithProgressHandler {
    override fun onComplete(e: SendbirdException?) {
        // The batch ends here. The exception may be null.
        channel.w(e)
    }

    override fun onProgress(requestId: String?, bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
        // The requestId is forwarded so each progress update can be matched to its file.
        channel.l(BatchSendResult.BatchProgress(requestId, bytesSent, totalBytesSent, totalBytesToSend))
    }

    override fun onResult(message: FileMessage2?, e: SendbirdException?) {
        // Each file reports through l. A result without a message matches neither branch and is
        // dropped.
        when {
            e == null && message != null -> {
                channel.l(BatchSendResult.EachSuccess(message))
            }

            e != null && message != null -> {
                channel.l(BatchSendResult.EachFailure(message, e))
            }
        }
    }
}
