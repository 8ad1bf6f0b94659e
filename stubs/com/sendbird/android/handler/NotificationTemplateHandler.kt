// Stand-in for the Sendbird chat SDK's NotificationTemplateHandler (not served by any registry): callback with a notification template or the error.
package com.sendbird.android.handler

import com.sendbird.android.channel.NotificationTemplate
import com.sendbird.android.exception.SendbirdException

fun interface NotificationTemplateHandler {
    fun onResult(notificationTemplate: NotificationTemplate?, e: SendbirdException?)
}
