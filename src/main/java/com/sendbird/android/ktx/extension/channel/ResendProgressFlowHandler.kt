/*
 * Turns a file-message resend callback into a stream of SendState on a coroutine SendChannel.
 * onProgress may emit any number of non-terminal Progress items. onResult then ends the stream
 * with Success or Failure through trySendAndClose, or closes it with an error when no message came
 * back.
 */
package com.sendbird.android.ktx.extension.channel

import app.sync.result.SendState
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessageWithProgressHandler
import com.sendbird.android.ktx.trySendAndClose
import com.sendbird.android.message.FileMessage
import errors.unknownError
import kotlinx.coroutines.channels.SendChannel

internal class ResendProgressFlowHandler(
    private val channel: SendChannel<SendState>
) : FileMessageWithProgressHandler {

    override fun onResult(message: FileMessage?, e: SendbirdException?) {
        // Both a message and no exception mean the resend succeeded.
        if (e == null && message != null) {
            channel.trySendAndClose(SendState.Success(message))
        } else if (e != null && message != null) {
            channel.trySendAndClose(SendState.Failure(message, e))
        } else {
            // With no message, nothing is sent. Closing with a cause makes the collector fail;
            // unknownError() stands in when the exception is also null, so the stream never ends
            // normally.
            channel.close(e ?: unknownError())
        }
    }

    /**
     * trySend never suspends and its result is ignored, so an update the channel cannot accept is
     * dropped. For example, onProgress(1024, 4096, 8192) emits Progress(1024, 4096, 8192).
     */
    override fun onProgress(bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
        // Progress updates go through trySend and are not terminal, unlike the result branches.
        channel.trySend(SendState.Progress(bytesSent, totalBytesSent, totalBytesToSend))
    }
}
