/*
 * Carries one nullable token string with no default, so every construction passes it.
 */
package ai.agent

data class MessageTemplateInfo(
    val token: String?
)
