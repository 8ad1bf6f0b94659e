/*
 * Describes one message for a request body; Gson writes messageType and channelType under
 * snake_case keys and the other fields under their own names.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

data class MessageRequest(
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("sender") val sender: String,
    @SerializedName("senderId") val senderId: String,
    @SerializedName("content") val content: String,
    @SerializedName("message_type") val messageType: String,
    @SerializedName("channel_type") val channelType: String
)
