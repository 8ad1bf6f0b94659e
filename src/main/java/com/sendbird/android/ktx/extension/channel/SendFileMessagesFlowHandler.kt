/*
 * Streams the per-file outcomes of a batch file send into a SendChannel<BatchMessageResult>.
 * onResult may emit one EachSuccess or EachFailure per file. onComplete then closes the channel,
 * which ends collection.
 */
package com.sendbird.android.ktx.extension.channel

import app.sync.result.BatchMessageResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessagesSendHandler
import com.sendbird.android.message.FileMessage
import kotlinx.coroutines.channels.SendChannel

internal class SendFileMessagesFlowHandler(
    private val channel: SendChannel<BatchMessageResult>
) : FileMessagesSendHandler {
    /**
     * A null e closes normally. A non-null e makes the collector throw it after any items already
     * buffered.
     */
    override fun onComplete(e: SendbirdException?) {
        channel.close(e)
    }

    override fun onResult(message: FileMessage?, e: SendbirdException?) {
        // Each file reports through trySend. A result without a message matches neither branch and is
        // dropped.
        when {
            e == null && message != null -> {
                channel.trySend(BatchMessageResult.EachSuccess(message))
            }

            e != null && message != null -> {
                channel.trySend(BatchMessageResult.EachFailure(message, e))
            }
        }
    }
}
