/*
 * Lets a Kotlin lambda serve as a GlobalNotificationChannelSettingHandler: each onResult call
 * hands the setting and exception, either possibly null, to the lambda unchanged, without checking
 * which one is set.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.channel.GlobalNotificationChannelSetting
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.GlobalNotificationChannelSettingHandler

internal class GroupChannelResultCallbackAdapter(
    private val callback: (GlobalNotificationChannelSetting?, SendbirdException?) -> Unit,
) : GlobalNotificationChannelSettingHandler {
    override fun onResult(result: GlobalNotificationChannelSetting?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
