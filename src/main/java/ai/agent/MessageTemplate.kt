/*
 * Wraps a single non-null template string as an immutable value with data-class equality.
 */
package ai.agent

data class MessageTemplate(
    val template: String
)
