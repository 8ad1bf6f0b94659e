package com.sendbird.android.ktx.extension.channel

import app.sync.result.SendState
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessageWithProgressHandler
import com.sendbird.android.ktx.trySendAndClose
import com.sendbird.android.message.FileMessage2
import errors.unknownError
import kotlinx.coroutines.channels.r_2

internal class SendFileProgressFlowHandler(
    private val channel: r_2<SendState>
) : FileMessageWithProgressHandler {

    override fun onResult(message: FileMessage2?, e: SendbirdException?) {
        // A result with a message ends the stream through trySendAndClose. A failure keeps the
        // message together with its exception.
        if (e == null && message != null) {
            trySendAndClose(channel, SendState.Success(message))
        } else if (e != null && message != null) {
            trySendAndClose(channel, SendState.Failure(message, e))
        } else {
            // With no message there is nothing to report as Success or Failure. The exception is
            // passed on, or unknownError() if both are null.
            channel.w(e ?: unknownError())
        }
    }

    override fun onProgress(bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
        // Progress updates go through l and are not terminal, unlike the result branches.
        channel.l(SendState.Progress(bytesSent, totalBytesSent, totalBytesToSend))
    }
}
