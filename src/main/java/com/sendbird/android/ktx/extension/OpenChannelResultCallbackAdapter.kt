/*
 * Lets a Kotlin lambda serve as a NotificationTemplateHandler: each onResult call hands the
 * template and exception, either possibly null, to the lambda unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.channel.NotificationTemplate
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.NotificationTemplateHandler

internal class OpenChannelResultCallbackAdapter(
    private val callback: (NotificationTemplate?, SendbirdException?) -> Unit,
) : NotificationTemplateHandler {
    override fun onResult(result: NotificationTemplate?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
