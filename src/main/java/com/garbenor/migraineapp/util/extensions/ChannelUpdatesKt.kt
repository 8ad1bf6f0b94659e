/*
 * Registers a Sendbird channel handler under the given tag that forwards a fixed set of channel
 * events to one ChannelUpdatedHandler callback, labelling each with a ChannelUpdatedEvent. Open
 * channels and group channels get separate handler subclasses with the same four forwards, and
 * only the group handler also forwards typing status. The tag is what the SDK files the handler
 * under, so a caller needs it again to remove that handler.
 */
@file:JvmName("ChannelUpdatesKt")

package com.garbenor.migraineapp.util.extensions

import com.sendbird.android.SendbirdChat
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.OpenChannel
import com.sendbird.android.handler.GroupChannelHandler
import com.sendbird.android.handler.OpenChannelHandler
import com.sendbird.android.message.BaseMessage

/**
 * Attaches callbacks onto [BaseChannel] to handle user interaction at that channel.
 *
 * @param tag used to distinguished among handlers.
 * @param handler handler to attach on.
 */
fun <T: BaseChannel> T.subscribeOnUpdates(tag: String, handler: ChannelUpdatedHandler) {
    // The when has no else branch, so a channel that passes neither check gets no handler and the
    // call returns without error.
    when {
        // The flag and the runtime type must both agree before the open-channel handler is
        // attached.
        this.isOpenChannel && this is OpenChannel -> {
            SendbirdChat.addChannelHandler(tag, object : OpenChannelHandler() {
                override fun onChannelChanged(channel: BaseChannel) {
                    // The third argument depends on the event: null for channel and typing
                    // changes, the Long id for deletions, and the BaseMessage for received or
                    // updated messages, so the handler must cast it based on the event.
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.CHANNEL_CHANGED, null)
                }

                override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_DELETED, messageId)
                }

                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_RECEIVED, message)
                }

                override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_UPDATED, message)
                }
            })
        }
        this.isGroupChannel && this is GroupChannel -> {
            SendbirdChat.addChannelHandler(tag, object : GroupChannelHandler() {
                override fun onChannelChanged(channel: BaseChannel) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.CHANNEL_CHANGED, null)
                }

                override fun onMessageDeleted(channel: BaseChannel, messageId: Long) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_DELETED, messageId)
                }

                override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_RECEIVED, message)
                }

                override fun onMessageUpdated(channel: BaseChannel, message: BaseMessage) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.MESSAGE_UPDATED, message)
                }

                // Typing status passes no payload, so the handler has to read the typing state
                // from the channel it receives.
                override fun onTypingStatusUpdated(channel: GroupChannel) {
                    handler.onChannelUpdated(channel, ChannelUpdatedEvent.TYPING_STATUS_CHANGED, null)
                }
            })
        }
    }
}
