/*
 * Relays a batch file send with progress into a SendChannel<BatchSendResult>. Progress and
 * per-file results are emitted without suspending and interleave in callback order. Only
 * onComplete closes the channel: normally when e is null, or with e as the failure cause.
 */
package com.sendbird.android.ktx.extension.channel

import app.sync.result.BatchSendResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessagesWithProgressHandler
import com.sendbird.android.message.FileMessage
import kotlinx.coroutines.channels.SendChannel

internal class SendFileMessagesProgressFlowHandler(
    private val channel: SendChannel<BatchSendResult>
) : FileMessagesWithProgressHandler {
    override fun onComplete(e: SendbirdException?) {
        channel.close(e)
    }

    /**
     * requestId identifies which file in the batch the counters refer to. It is nullable and
     * passed on as is.
     */
    override fun onProgress(requestId: String?, bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
        // For example, onProgress("r1", 100, 300, 900) emits Progress("r1", 100, 300, 900). The
        // trySend result is ignored, so an item the channel cannot accept is lost.
        channel.trySend(BatchSendResult.Progress(requestId, bytesSent, totalBytesSent, totalBytesToSend))
    }

    override fun onResult(message: FileMessage?, e: SendbirdException?) {
        // Each file reports through trySend. A result without a message matches neither branch and is
        // dropped.
        when {
            e == null && message != null -> {
                channel.trySend(BatchSendResult.EachSuccess(message))
            }

            e != null && message != null -> {
                channel.trySend(BatchSendResult.EachFailure(message, e))
            }
        }
    }
}
