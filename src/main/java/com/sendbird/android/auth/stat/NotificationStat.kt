/*
 * Describes one notification event (action, template, channel, message, source and optional topic
 * and deadline) as a timestamped NOTIFICATION_STATS stat. toJson writes every field in snake_case
 * under "data" on top of the JSON from TimestampedStat. Identity is narrowed to three fields, so
 * duplicates of the same event compare equal.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import serialization.ServerFieldName

internal data class NotificationStat(
    @ServerFieldName("action")
    val action: String,
    @ServerFieldName("templateKey")
    val templateKey: String,
    @ServerFieldName("channelUrl")
    val channelUrl: String,
    @ServerFieldName("tags")
    val tags: List<String>,
    @ServerFieldName("messageId")
    val messageId: Long,
    @ServerFieldName("source")
    val source: String,
    @ServerFieldName("messageTs")
    val messageTs: Long,
    @ServerFieldName("topic")
    val topic: String? = null,
    @ServerFieldName("notification_event_deadline")
    val notificationEventDeadline: Long? = null
) : TimestampedStat(StatType.NOTIFICATION_STATS) {

    override fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("action", action)
        json.addProperty("template_key", templateKey)
        json.addProperty("channel_url", channelUrl)
        // tags cannot be null here, yet it goes through addIfNonNull while the other required
        // fields use addProperty.
        json.addIfNonNull("tags", tags)
        json.addProperty("message_id", messageId)
        json.addProperty("source", source)
        json.addProperty("message_ts", messageTs)
        json.addIfNonNull("topic", topic)
        json.addIfNonNull("notification_event_deadline", notificationEventDeadline)
        return super.toJson().apply {
            add("data", json)
        }
    }

    // Equality only considers action, channelUrl and messageId.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The javaClass check above guarantees that this cast succeeds.
        other as NotificationStat

        if (action != other.action) return false
        if (channelUrl != other.channelUrl) return false
        if (messageId != other.messageId) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so two stats that differ only in, say,
     * templateKey or source fall into one slot in a set or map.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + channelUrl.hashCode()
        result = 31 * result + messageId.hashCode()
        return result
    }
}
