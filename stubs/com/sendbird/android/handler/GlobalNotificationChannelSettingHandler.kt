// Stand-in for the Sendbird chat SDK's GlobalNotificationChannelSettingHandler (not served by any registry): callback with the notification channels' settings or the error.
package com.sendbird.android.handler

import com.sendbird.android.channel.GlobalNotificationChannelSetting
import com.sendbird.android.exception.SendbirdException

fun interface GlobalNotificationChannelSettingHandler {
    fun onResult(setting: GlobalNotificationChannelSetting?, e: SendbirdException?)
}
