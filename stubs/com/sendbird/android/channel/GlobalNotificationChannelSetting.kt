// Stand-in for the Sendbird chat SDK's GlobalNotificationChannelSetting (not served by any registry): the notification channels' settings, as JSON.
package com.sendbird.android.channel

class GlobalNotificationChannelSetting(val json: String)
