/*
 * Serializes any AiAgentConversation into the keys ConversationImpl reads. id, status and channel
 * are always written; the other keys are added only when their property is non-null, and
 * csat_reason is added only when non-empty.
 */
package app.aiagent

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import com.sendbird.android.auth.internal.utils.addIfNotEmpty
import com.sendbird.android.auth.internal.utils.toJsonArray

internal fun AiAgentConversation.toJson(): JsonObject {
    val obj = JsonObject()
    obj.addProperty("id", this.id)
    obj.addProperty("status", this.status.value)
    obj.add("channel", this.settings.toJson())
    obj.addIfNonNull("csat", this.unreadCount)
    obj.addIfNotEmpty("csat_reason", this.description)
    obj.addIfNonNull("topics", this.messages?.toJsonArray())
    obj.addIfNonNull("handoff", this.owner?.toJson())
    obj.addIfNonNull("csat_type", this.name)
    obj.addIfNonNull("csat_expire_at", this.updatedAt)
    obj.addIfNonNull("resolution", this.options?.toJson())
    obj.addIfNonNull("handed_over_at", this.createdAt)
    obj.addIfNonNull("ai_agent_id", this.channelUrl)
    return obj
}
