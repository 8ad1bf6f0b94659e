/*
 * Carries one optional string, templateListToken, which is null unless supplied.
 */
package ai.agent

data class AIAgentInfo(
    val templateListToken: String? = null
)
