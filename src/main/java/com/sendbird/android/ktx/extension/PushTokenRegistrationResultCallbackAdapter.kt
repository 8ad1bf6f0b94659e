/*
 * Lets a Kotlin lambda serve as a PushTokenWithStatusHandler: each onResult call hands the
 * registration status and exception, either possibly null, to the lambda unchanged and unchecked.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.PushTokenWithStatusHandler
import com.sendbird.android.push.PushTokenRegistrationStatus

internal class PushTokenRegistrationResultCallbackAdapter(
    private val callback: (PushTokenRegistrationStatus?, SendbirdException?) -> Unit,
) : PushTokenWithStatusHandler {
    override fun onResult(result: PushTokenRegistrationStatus?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
