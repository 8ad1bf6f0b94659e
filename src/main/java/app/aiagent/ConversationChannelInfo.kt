/*
 * Holds a conversation's channel URL and last-message timestamp under the keys channel_url and
 * last_message_ts; when parsing, a missing timestamp defaults to 0, and toJson writes both keys
 * back.
 */
package app.aiagent

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrThrow

internal data class ConversationChannelInfo(val url: String, val lastMessageTs: Long) {
    internal constructor(obj: JsonObject) : this(obj.getStringOrThrow("channel_url"), obj.getLongOrDefault("last_message_ts", 0L))

    internal fun toJson(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("channel_url", this.url)
        obj.addProperty("last_message_ts", this.lastMessageTs)
        return obj
    }
}
