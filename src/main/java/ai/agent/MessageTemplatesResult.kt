/*
 * Bundles a hasMore flag, a nullable token and a template list into one immutable value.
 */
package ai.agent

data class MessageTemplatesResult(
    val hasMore: Boolean, val token: String?, val templates: List<MessageTemplate>
)
