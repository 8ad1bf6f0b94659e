/*
 * Message collection for a feed channel that keeps the notification read status of its cached
 * messages in step with channel events. On construction it subscribes a channel event handler
 * under an id unique to the instance. Read-at events mark older cached messages READ, and
 * message-changed events replace cached copies. Both paths then report the affected messages
 * through notifyMessagesUpdated. Some incoming commands trigger a full refresh, and unregister
 * removes the subscription using the same id.
 */
package com.sendbird.android.collection

import com.sendbird.android.auth.stat.StatCollectorManager
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.ChannelType
import com.sendbird.android.channel.FeedChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.handler.MessageCollectionHandler
import com.sendbird.android.internal.caching.MessageUpsertResult
import com.sendbird.android.internal.channel.ChannelEventListener
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.channel.ForwardingChannelEventHandler
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.message.MessageRepositoryParams
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.NotificationMessageStatus
import com.sendbird.android.params.MessageCollectionParams
import com.sendbird.android.poll.AppStateListener
import command.FlagCommand
import app.logging2.AppLogger
import app.net.Command
import state.FlagState
import state.ToggleState

internal class NotificationCollection(
    context: SendbirdContext,
    channelManager: ChannelManager,
    messageManager: MessageRepositoryParams,
    statCollectorManager: StatCollectorManager,
    withEventDispatcher: (Int.() -> Unit) -> Unit,
    userId: String,
    channel: FeedChannel,
    params: MessageCollectionParams,
    startingPoint: Long,
    cacheEnabled: Boolean
) : BaseMessageCollection(
    context,
    channelManager,
    statCollectorManager,
    messageManager,
    withEventDispatcher,
    userId,
    channel,
    params,
    startingPoint,
    cacheEnabled
) {

    /**
     * identityHashCode makes the id differ per instance, so subscribe and unsubscribe affect only
     * this collection's handler.
     */
    private val handlerId = "NOTIFICATION_COLLECTION_GROUP_CHANNEL_HANDLER_ID_" + System.identityHashCode(this)

    /**
     * Casts the channel held by the base class. The constructor always passes a FeedChannel.
     */
    val feedChannel: FeedChannel
        get() = getChannel() as FeedChannel

    /**
     * Runs after the handlerId initializer above it, because Kotlin runs initializers in
     * declaration order. This means register already has a non-null id to subscribe with.
     */
    init {
        register()
    }

    fun refresh() = refreshCollection()

    /**
     * The force flag is not used. The channel is always looked up again by the current feed
     * channel's URL.
     */
    override fun fetchChannel(force: Boolean): FeedChannel = getChannelManager().getChannelBlocking(
        ChannelType.FEED,
        true,
        feedChannel.url,
        false
    ) as FeedChannel

    fun setMessageCollectionHandler(handler: MessageCollectionHandler?) {
        // Only a non-null handler is rejected after disposal. Passing null on a disposed
        // collection still reaches setHandler.
        handler?.takeIf { isDisposed }?.let {
            AppLogger.w("MessageCollectionHandler is not set because collection has been disposed")
            return
        }
        this.setHandler(handler)
    }

    private fun updateAllNotificationMessageStatus(messages: List<BaseMessage>) {
        AppLogger.d(">> updateAllNotificationMessageStatus()")
        // Keeps only messages for which updateIfExists returns true. If none qualify, no update
        // event is sent.
        val modifiedMessages = messages.filter { cachedMessages.updateIfExists(it) }
        if (modifiedMessages.isNotEmpty()) {
            notifyMessagesUpdated(CollectionEventSource.EVENT_NOTIFICATION_MESSAGE_STATUS_UPDATED, modifiedMessages)
        }
    }

    private fun updateAllNotificationMessageStatusBefore(timestamp: Long) {
        AppLogger.d(">> updateAllNotificationMessageStatusBefore(ts=$timestamp)")
        // Selects cached messages created strictly before the timestamp that are not yet READ. The
        // status change is applied to the BaseMessage.clone result, and a null clone is dropped.
        // With timestamp 5000, an unread message at 4000 is included, while one at 5000 or one
        // already READ is not.
        val targets = cachedMessages.filterBy { it.createTs < timestamp }
            .mapNotNull {
                if (it.notificationStatus != NotificationMessageStatus.READ) {
                    BaseMessage.clone(it)?.apply { changeNotificationStatus(NotificationMessageStatus.READ) }
                } else {
                    null
                }
            }
        if (targets.isNotEmpty()) {
            cachedMessages.updateAll(targets)
            notifyMessagesUpdated(CollectionEventSource.EVENT_NOTIFICATION_MESSAGE_STATUS_UPDATED, targets)
        }
    }

    /**
     * The base class handles the command first. Then a disabled ToggleState, an unflagged
     * FlagState or an unflagged FlagCommand each reloads the collection.
     */
    override fun handleCommand(command: Command<*>) {
        super.handleCommand(command)

        when (command) {
            is ToggleState -> {
                if (!command.isEnabled) refresh()
            }
            is FlagState -> {
                if (!command.isFlagged) refresh()
            }
            is FlagCommand -> {
                if (!command.isFlagged) refresh()
            }
        }
    }

    /**
     * Adds receiving notification message status change event handler.
     */
    override fun register() {
        super.register()

        // The inner listener reacts only to onChannelRead. The anonymous subclass turns
        // onMessageReceived into a no-op and adds the read-at and messages-changed handling, each
        // limited to events for this collection's channel.
        with(getChannelManager()) {
            subscribe(handlerId, object : ForwardingChannelEventHandler(object : ChannelEventListener {
                override fun onChannelChanged(channel: BaseChannel) = Unit
                override fun onChannelDeleted(channel: BaseChannel) = Unit
                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) = Unit
                override fun onMessageUpdated(message: BaseMessage) = Unit
                override fun onMessageDeleted(canceledMessage: BaseMessage) = Unit
                override fun onMessagesUpserted(upsertResult: MessageUpsertResult) = Unit
                override fun onChannelRead(channel: BaseChannel) = handleMessageOffsetTimestampChanged(channel)
                override fun onPollUpdated(channel: GroupChannel, event: AppStateListener) = Unit
            }) {
                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) = Unit
                // readTs becomes the cutoff: every cached unread message created before it is
                // marked READ.
                override fun onChannelReadAt(channel: BaseChannel, readTs: Long) {
                    if (isCurrentChannel(channel.url)) {
                        updateAllNotificationMessageStatusBefore(readTs)
                    }
                }
                override fun onMessagesChanged(channel: BaseChannel, messages: List<BaseMessage>) {
                    if (isCurrentChannel(channel.url)) {
                        updateAllNotificationMessageStatus(messages)
                    }
                }
            })
        }
    }

    /**
     * Ends receiving notification message status change event.
     */
    override fun unregister() {
        super.unregister()
        AppLogger.dev("unregister")
        // Uses the same handlerId as register, so only this instance's subscription is removed.
        getChannelManager().unsubscribe(true, handlerId)
    }
}
