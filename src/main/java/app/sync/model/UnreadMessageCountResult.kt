/*
 * Carries two unread counts: one for group channels, one for feed channels.
 */
package app.sync.model

data class UnreadMessageCountResult(
    val groupChannelCount: Int,
    val feedChannelCount: Int,
)
