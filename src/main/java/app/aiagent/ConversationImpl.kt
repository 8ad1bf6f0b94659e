/*
 * Builds an AI-agent conversation from a server JSON object and exposes it through the
 * AiAgentConversation interface. The nested channel, handoff and resolution objects are handed to
 * their own types' JSON constructors. The resulting properties are what ConversationJson's toJson
 * reads, and it writes them under the same keys, so a parsed conversation can be serialized back
 * to the same shape.
 */
package app.aiagent

import com.google.gson.JsonObject
import com.sendbird.android.aiagent.conversation.ConversationStatus
import com.sendbird.android.auth.internal.utils.getAsStringListOrNull
import com.sendbird.android.auth.internal.utils.getIntOrNull
import com.sendbird.android.auth.internal.utils.getIntOrThrow
import com.sendbird.android.auth.internal.utils.getJsonObjectOrDefault
import com.sendbird.android.auth.internal.utils.getJsonObjectOrNull
import com.sendbird.android.auth.internal.utils.getLongOrNull
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.getStringOrThrow

internal data class ConversationImpl(
    override val id: Int,
    override val status: ConversationStatus,
    private val channelInfo: ConversationChannelInfo,
    private val csat: Int?,
    private val csatReason: String?,
    private val topics: List<*>?,
    private val handoff: Handoff?,
    private val csatType: String?,
    private val csatExpireAt: Long?,
    private val resolution: ConversationResolution?,
    private val handedOverAt: Long?,
    private val aiAgentId: String?
) : AiAgentConversation {
    /**
     * Each override returns a constructor field of a different name: settings is channelInfo,
     * unreadCount is csat, description is csatReason, messages is topics, owner is handoff, name
     * is csatType, updatedAt is csatExpireAt, options is resolution, createdAt is handedOverAt and
     * channelUrl is aiAgentId.
     */
    override val settings: ConversationChannelInfo
        get() = this.channelInfo
    override val unreadCount: Int?
        get() = this.csat
    override val description: String?
        get() = this.csatReason
    override val messages: List<*>?
        get() = this.topics
    override val owner: Handoff?
        get() = this.handoff
    override val name: String?
        get() = this.csatType
    override val updatedAt: Long?
        get() = this.csatExpireAt
    override val options: ConversationResolution?
        get() = this.resolution
    override val createdAt: Long?
        get() = this.handedOverAt
    override val channelUrl: String?
        get() = this.aiAgentId

    /**
     * Only id and status use the OrThrow getters; all other scalars become null when absent. A
     * missing channel object is replaced by an empty one before ConversationChannelInfo parses it,
     * and handoff and resolution are built only when their objects exist.
     */
    constructor(obj: JsonObject) : this(
        obj.getIntOrThrow("id"),
        ConversationStatus.a(obj.getStringOrThrow("status")),
        ConversationChannelInfo(obj.getJsonObjectOrDefault("channel", JsonObject())),
        obj.getIntOrNull("csat"),
        obj.getStringOrNull("csat_reason"),
        obj.getAsStringListOrNull("topics"),
        obj.getJsonObjectOrNull("handoff")?.let { Handoff(it) },
        obj.getStringOrNull("csat_type"),
        obj.getLongOrNull("csat_expire_at"),
        obj.getJsonObjectOrNull("resolution")?.let { ConversationResolution(it) },
        obj.getLongOrNull("handed_over_at"),
        obj.getStringOrNull("ai_agent_id"),
    )
}
