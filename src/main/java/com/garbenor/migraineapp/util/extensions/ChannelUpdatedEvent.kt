/*
 * Kinds of update a channel can report: messages received, updated or deleted, channel changes and
 * typing status.
 */
package com.garbenor.migraineapp.util.extensions

enum class ChannelUpdatedEvent {
    MESSAGE_RECEIVED,
    MESSAGE_UPDATED,
    MESSAGE_DELETED,
    CHANNEL_CHANGED,
    TYPING_STATUS_CHANGED
}
