package services.migraine.rest.client.request

import y6.c_2

/**
 * Every field is non-null with no default; all must be supplied.
 */
data class MessageRequest(
    @c_2("timestamp") val timestamp: Long,
    @c_2("sender") val sender: String,
    @c_2("senderId") val senderId: String,
    @c_2("content") val content: String,
    @c_2("message_type") val messageType: String,
    @c_2("channel_type") val channelType: String
)
