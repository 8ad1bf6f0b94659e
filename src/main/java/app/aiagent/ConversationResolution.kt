/*
 * Records whether a conversation was resolved and what determined it, under is_resolved and
 * determined_by; when parsing, missing keys default to false and an empty string.
 */
package app.aiagent

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault

internal data class ConversationResolution(val isResolved: Boolean, val determinedBy: String) {
    internal fun toJson(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("is_resolved", this.isResolved)
        obj.addProperty("determined_by", this.determinedBy)
        return obj
    }

    internal constructor(obj: JsonObject) : this(
        obj.getBooleanOrDefault("is_resolved", false),
        obj.getStringOrDefault("determined_by", "")
    )
}
