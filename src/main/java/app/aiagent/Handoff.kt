/*
 * Describes a conversation handoff by type, optional ticket id and timestamp. When parsing, a
 * missing type becomes an empty string and a missing timestamp becomes 0; toJson always writes
 * type and timestamp but omits ticket_id when it is null.
 */
package app.aiagent

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull

internal data class Handoff(val type: String, val ticketId: String?, val timestamp: Long) {
    internal fun toJson(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("type", this.type)
        obj.addIfNonNull("ticket_id", this.ticketId)
        obj.addProperty("timestamp", this.timestamp)
        return obj
    }

    internal constructor(obj: JsonObject) : this(
        obj.getStringOrDefault("type", ""),
        obj.getStringOrNull("ticket_id"),
        obj.getLongOrDefault("timestamp", 0L)
    )
}
