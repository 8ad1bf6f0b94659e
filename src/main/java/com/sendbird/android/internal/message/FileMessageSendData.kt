/*
 * Wraps a single-file send so it can be queued: the upload handler is stored as the left side of
 * an Either, and createSendQueueItem packages this object with a FILE command factory built from
 * the create params. When the queue finishes, the item's completion callback passes the result
 * back to onFileMessageSent on this same object, which leads to the success or failure callbacks
 * given at construction.
 */
package com.sendbird.android.internal.message

import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.FileUploadHandler
import com.sendbird.android.internal.network.commands.ws.SendFileMessageCommandFactory
import com.sendbird.android.message.FileMessage2
import com.sendbird.android.message.UploadableFileInfo
import com.sendbird.android.params.FileMessageCreateParams

internal class FileMessageSendData(
    channel: BaseChannel,
    pendingMessage: FileMessage2,
    val uploadableFileInfo: UploadableFileInfo,
    handler: FileUploadHandler?,
    onSendMessageSucceeded: (
        message: @UnsafeVariance BaseMessage?,
        requestId: String?,
        streamMessageType: @UnsafeVariance SSEType?,
        streamState: @UnsafeVariance StreamMessageState?
    ) -> Unit,
    onSendMessageFailed: (
        message: @UnsafeVariance BaseMessage?,
        requestId: String?,
        streamMessageType: @UnsafeVariance SSEType?,
        streamState: @UnsafeVariance StreamMessageState?
    ) -> Unit
) : SendFileMessageData(
    channel = channel,
    pendingMessage = pendingMessage,
    handler = Either.Left(handler),
    onSendMessageSucceeded = onSendMessageSucceeded,
    onSendMessageFailed = onSendMessageFailed
) {
    /**
     * The factory receives this instance, so the command is built from the same pending message
     * and file info that the queue later reports on; useFallback copies the params flag.
     */
    fun createSendQueueItem(params: FileMessageCreateParams): FileMessageCommandQueue.QueueItem {
        return FileMessageCommandQueue.QueueItem(
            data = this,
            useFallback = params.useFallbackApi,
            commandFactory = SendFileMessageCommandFactory.createFILE(this, params),
            onComplete = { either, state -> onFileMessageSent(either, state) }
        )
    }
}
