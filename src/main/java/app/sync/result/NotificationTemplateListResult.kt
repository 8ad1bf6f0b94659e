/*
 * Pairs a Sendbird NotificationTemplateList with a hasMore flag and a nullable token.
 */
package app.sync.result

import com.sendbird.android.channel.NotificationTemplateList

data class NotificationTemplateListResult(
    val notificationTemplateList: NotificationTemplateList,
    val hasMore: Boolean,
    val token: String?
)
