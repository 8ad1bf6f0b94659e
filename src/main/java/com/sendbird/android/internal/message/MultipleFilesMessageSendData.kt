/*
 * Wraps a message carrying several files for the send queue, storing its handler as the right side
 * of an Either so shared send code can tell it apart from the single-file case.
 */
package com.sendbird.android.internal.message

import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.MultipleFilesUploadHandler
import com.sendbird.android.message.BotMessage
import com.sendbird.android.params.MultipleFilesMessageCreateParams

internal class MultipleFilesMessageSendData(
    channel: BaseChannel,
    pendingMessage: BotMessage,
    handler: MultipleFilesUploadHandler?,
    onSendMessageSucceeded: (
        message: @UnsafeVariance BaseMessage?,
        requestId: String?,
        streamMessageType: @UnsafeVariance SSEType?,
        streamState: @UnsafeVariance StreamMessageState?
    ) -> Unit,
    onSendMessageFailed: (
        message: @UnsafeVariance BaseMessage?,
        requestId: String?, streamMessageType: @UnsafeVariance SSEType?,
        streamState: @UnsafeVariance StreamMessageState?
    ) -> Unit
) : SendFileMessageData(
    channel = channel,
    pendingMessage = pendingMessage,
    handler = Either.Right(handler),
    onSendMessageSucceeded = onSendMessageSucceeded,
    onSendMessageFailed = onSendMessageFailed
) {
    /**
     * Unlike the single-file path, no command factory is supplied here, so the queue gets null;
     * completion still goes back to onFileMessageSent on this object.
     */
    fun createSendQueueItem(params: MultipleFilesMessageCreateParams): FileMessageCommandQueue.QueueItem {
        return FileMessageCommandQueue.QueueItem(
            data = this,
            useFallback = params.useFallbackApi,
            commandFactory = null,
            onComplete = { either, state -> onFileMessageSent(either, state) }
        )
    }
}
