package com.sendbird.android.ktx.extension.channel

import app.sync.result.BatchMessageResult
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.FileMessagesSendHandler
import com.sendbird.android.message.FileMessage2
import kotlinx.coroutines.channels.r_2

internal class SendFileMessagesFlowHandler(
    private val channel: r_2<BatchMessageResult>
) : FileMessagesSendHandler {
    override fun onComplete(e: SendbirdException?) {
        // The batch ends here. The exception may be null.
        channel.w(e)
    }

    override fun onResult(message: FileMessage2?, e: SendbirdException?) {
        // Each file reports through l. A result without a message matches neither branch and is
        // dropped.
        when {
            e == null && message != null -> {
                channel.l(BatchMessageResult.BatchSuccess(message))
            }

            e != null && message != null -> {
                channel.l(BatchMessageResult.BatchFailure(message, e))
            }
        }
    }
}
