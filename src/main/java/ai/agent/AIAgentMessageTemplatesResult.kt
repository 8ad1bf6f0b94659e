/*
 * Pairs a nullable token with a list of MessageTemplate values; neither has a default.
 */
package ai.agent

data class AIAgentMessageTemplatesResult(
    val token: String?,
    val templates: List<MessageTemplate>
)
