/*
 * Sends file messages one at a time per channel, in the order they were enqueued. enqueue adds an
 * item to its channel's queue and calls sendNextInOrder, which sends only the head item and only
 * when that item already has a command. When the send finishes, the callback runs the item's
 * handler, clears the channel's sending flag and calls sendNextInOrder again, so the next item
 * follows. sendFileMessage turns the socket or fallback response into a file message, updates
 * members, the last message and the message cache, and passes an Either of message or exception to
 * the handler.
 */
package com.sendbird.android.internal.message

import app.logging2.AppLogger
import com.sendbird.android.auth.internal.utils.Either
import com.sendbird.android.auth.internal.utils.Response2
import com.sendbird.android.auth.network.client.ResultListener
import com.sendbird.android.auth.network.commands.ws.FallbackApiCall
import com.sendbird.android.auth.network.commands.ws.ReceiveCommand
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.FeedChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.eitherGroupOrFeed
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdMalformedDataException
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.ws.MessageSentResponse
import com.sendbird.android.internal.network.commands.ws.SendFileMessageCommand
import com.sendbird.android.internal.network.commands.ws.SendFileMessageCommandFactory
import com.sendbird.android.message.BaseFileMessage
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.MessageFactory
import com.sendbird.android.message.SendingStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentMap

internal class FileMessageCommandQueue(
    private val context: SendbirdContext,
    private val channelManager: ChannelManager,
) {
    /**
     * Holds one queue per channel, created on first enqueue and shared by every later caller for
     * that channel.
     */
    private val queues: ConcurrentMap<BaseChannel, ConcurrentLinkedQueue<QueueItem>> =
        ConcurrentHashMap()
    /**
     * A channel is mapped to true while its head item is in flight, so a second sendNextInOrder
     * call returns early instead of sending out of order.
     */
    private val sendingStates: ConcurrentMap<BaseChannel, Boolean> = ConcurrentHashMap()

    fun enqueue(channel: BaseChannel, item: QueueItem) {
        AppLogger.dev("enqueue(channelUrl: ${channel.url}, item: $item)")

        // If two threads race to create a channel's queue, putIfAbsent returns the queue the other
        // thread stored, and that one is used.
        val queue = queues.run {
            this[channel] ?: ConcurrentLinkedQueue<QueueItem>().apply {
                val exists = putIfAbsent(channel, this)
                if (exists != null) return@run exists
            }
        }

        synchronized(queue) { queue.add(item) }

        // The new item is sent only if it ends up at the head with a command and nothing else is
        // in flight for the channel.
        sendNextInOrder(channel)
    }

    fun remove(channel: BaseChannel, item: QueueItem) {
        AppLogger.dev("remove(channelUrl: ${channel.url}, item: $item)")
        val queue = queues[channel] ?: return
        synchronized(queue) { queue.remove(item) }
    }

    @Synchronized
    fun sendNextInOrder(channel: BaseChannel) {
        if (sendingStates[channel] == true) {
            AppLogger.dev("sendFileMessageWithOrder: return early because it's already sending")
            return
        }

        sendingStates[channel] = true
        val queueItem: QueueItem = run {
            val queue = queues[channel] ?: run {
                AppLogger.dev("sendFileMessageWithOrder: return early because the queue for the corresponding channel URL does not exist")
                return
            }
            synchronized(queue) {
                val item = queue.peek()
                AppLogger.dev("sendFileMessageWithOrder: peeked: $item, ${item?.let { "reqId=${it.sendFileMessageData.pendingMessage.requestId}, Ready=${it.command != null}" }}")
                // A head item with no command blocks the whole channel, even if later items are
                // ready. This keeps send order, and another sendNextInOrder call is needed once
                // the command is set.
                if (item == null || item.command == null) {
                    AppLogger.dev("sendFileMessageWithOrder: command is null. waiting for upload to complete. $item")
                    sendingStates[channel] = false
                    return
                }
                // The item leaves the queue before sending, so a later remove call for it finds
                // nothing.
                queue.remove(item)
                item
            }
        }

        val command = queueItem.command ?: return
        // The callback clears the flag before recursing, so the recursive call can pass the
        // early-return check and send the next ready item.
        sendFileMessage(channel, command, queueItem) { sent, fromApi ->
            AppLogger.dev("sendFileMessageWithOrder: onSent $sent, fromApi=$fromApi")

            queueItem.handler(sent, fromApi)
            sendingStates[channel] = false
            sendNextInOrder(channel)
        }
    }

    private fun sendFileMessage(
        channel: BaseChannel,
        command: SendFileMessageCommand,
        item: QueueItem,
        function: (Either<BaseMessage, SendbirdException>, Boolean) -> Unit,
    ) {
        // Only items that use the fallback API get a blocking API request attached to the command.
        command.fallbackApiCall = if (item.useFallbackApi) {
            // The request is built lazily inside FallbackApiCall and runs only if the fallback is
            // invoked.
            val isOpenChannel = item.sendFileMessageData.channel.isOpenChannel
            FallbackApiCall {
                SendFileMessageCommandFactory.sendFileMessageApiBlocking(
                    context,
                    command.createApiRequest(isOpenChannel, context.requestConfig),
                )
            }
        } else {
            null
        }

        channelManager.requestQueue.send(true, command, object : ResultListener {
            override fun onResult(result: Response2<ReceiveCommand>) {
                if (result is Response2.Success) {
                    val response = result.value
                    // Any successful response that is not a MessageSentResponse is reported as a
                    // malformed-data failure with fromApi false.
                    if (response !is MessageSentResponse) {
                        SendbirdMalformedDataException(
                            "Failed to parse response in sendMessage(). " +
                                "sendCommand=${command.requestPayload}, received=${result.value}",
                        ).also { AppLogger.w(it.message) }.run { Response2.Failure(this) }
                            .let {
                                AppLogger.dev("send command result: $it, fromFallbackApi: false")
                                function(Either.Right(it.error), false)
                            }
                        return
                    }

                    try {
                        AppLogger.dev("handleNewMessageSent(command: $response, channel: ${channel.summary})")
                        val entity = MessageFactory.createMessage(
                            channelManager.context,
                            channelManager,
                            response,
                        )
                        // Throwing here lands in the catch below, so a non-file message reaches
                        // the handler as a failure, not as an escaped exception.
                        if (entity !is BaseFileMessage) {
                            throw SendbirdMalformedDataException(
                                "Failed to create BaseMessage in handleNewMessageResponse() " +
                                    "with command [" + response.payload + "]",
                            ).also { AppLogger.w(it.message) }
                        }
                        val user = channelManager.context.currentUser
                        // When the sent message belongs to the current user, the user's cached
                        // properties are refreshed from the sender in the response.
                        if (BaseMessage.belongsTo(entity, user)) {
                            entity.sender?.let { user?.updateProperties(it) }
                        }
                        if (channel is GroupChannel || channel is FeedChannel) {
                            eitherGroupOrFeed(channel) { groupChannel: GroupChannel ->
                                var newMessageBroadcastRequired = false
                                val sender = entity.sender
                                // If the sender is a known member, the member record is updated
                                // from it; an unknown sender or a null sender is skipped.
                                val member = groupChannel.getMember(sender?.userId)
                                if (sender != null && member != null) {
                                    member.updateFromSender(sender)
                                }

                                // The last message changes only when the filter is off or matches
                                // and updateLastMessage reports a change. Only then is the channel
                                // upserted and onChannelChanged broadcast.
                                if ((!groupChannel.isLastMessageFilterEnabled ||
                                        groupChannel.matchesLastMessageFilter(entity)) &&
                                    groupChannel.updateLastMessage(entity)
                                ) {
                                    newMessageBroadcastRequired = true
                                }
                                // The parent message is updated only when the cache accepted the
                                // upsert and the message has a parent id.
                                if (channelManager.messageCache.upsertMessages(channel, listOf(entity))) {
                                    entity.parentMessageId?.let {
                                        channelManager.updateParentMessage(it, channel, entity)
                                    }
                                }
                                if (newMessageBroadcastRequired) {
                                    channelManager.upsertChannel(channel)
                                }
                                newMessageBroadcastRequired
                            }?.takeIf { it }?.also {
                                channelManager.broadcast { it.onChannelChanged(channel) }
                            }
                        }

                        val success = Response2.Success(entity)
                        AppLogger.dev("send command result: $success, fromFallbackApi: ${result.value.isFromFallbackApi}")
                        // The status is set to SUCCEEDED before the handler runs, so the handler
                        // sees the final state.
                        success.value.sendingStatus = SendingStatus.SUCCEEDED
                        function(Either.Left(success.value), result.value.isFromFallbackApi)
                    } catch (ex: SendbirdException) {
                        val failure = Response2.Failure(ex)
                        AppLogger.dev("send command result: $failure, fromFallbackApi: ${result.value.isFromFallbackApi}")
                        function(Either.Right(failure.error), result.value.isFromFallbackApi)
                    }
                } else if (result is Response2.Failure) {
                    // The failure's error and its fromFallbackApi flag go to the handler
                    // unchanged.
                    AppLogger.dev("send command result: $result, fromFallbackApi: ${result.fromFallbackApi}")
                    if (result is Response2.Success) {
                        val success = result.value
                        (success as BaseFileMessage).sendingStatus = SendingStatus.SUCCEEDED
                        function(Either.Left(success), result.fromFallbackApi)
                    } else {
                        function(Either.Right(result.error), result.fromFallbackApi)
                    }
                }
            }
        })
    }

    /**
     * As a data class, an item equals another with the same four fields, and remove relies on this
     * equality.
     */
    internal data class QueueItem(
        val sendFileMessageData: SendFileMessageData,
        val useFallbackApi: Boolean,
        var command: SendFileMessageCommand?,
        val handler: (Either<BaseMessage, SendbirdException>, Boolean) -> Unit,
    ) {
        /**
         * Logs the request id and command but leaves out the handler lambda and the full message
         * data.
         */
        override fun toString(): String {
            return "Item(requestId=${sendFileMessageData.pendingMessage.requestId}, useFallbackApi=$useFallbackApi, command=$command)"
        }
    }
}
