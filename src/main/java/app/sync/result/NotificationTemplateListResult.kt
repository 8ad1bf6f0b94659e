package app.sync.result

import com.sendbird.android.channel.p1_2

/**
 * The token is nullable here, unlike in PollChangeLogsResult, so readers must handle null.
 */
data class NotificationTemplateListResult(
    val notificationTemplateList: p1_2,
    val hasMore: Boolean,
    val token: String?
)
