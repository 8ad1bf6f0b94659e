/*
 * Builds queue items whose send command is copied from an existing message. One overload takes a
 * FileMessage and one takes a BotMessage, and each casts the pending message to that same type.
 */
package com.sendbird.android.internal.message

import com.sendbird.android.internal.network.commands.ws.SendFileMessageCommandFactory
import com.sendbird.android.message.BotMessage
import com.sendbird.android.message.FileMessage

internal fun SendFileMessageData.createCopyQueueItem(originalMessage: FileMessage): FileMessageCommandQueue.QueueItem {
    val command = SendFileMessageCommandFactory.createFILE(channel, pendingMessage as FileMessage, originalMessage)
    // The item is created with its command already set and with useFallbackApi false, so the queue
    // can send it at once without attaching a blocking API fallback, and the result goes to
    // onFileMessageSent.
    return FileMessageCommandQueue.QueueItem(this, useFallbackApi = false, command, ::onFileMessageSent)
}

internal fun SendFileMessageData.createCopyQueueItem(originalMessage: BotMessage): FileMessageCommandQueue.QueueItem {
    val command = SendFileMessageCommandFactory.createFILEForMFM(channel, pendingMessage as BotMessage, originalMessage)
    return FileMessageCommandQueue.QueueItem(this, useFallbackApi = false, command, ::onFileMessageSent)
}
