// Stand-in for the Sendbird chat SDK's NotificationTemplateList (not served by any registry): a list of notification templates.
package com.sendbird.android.channel

class NotificationTemplateList(val templates: List<NotificationTemplate>)
