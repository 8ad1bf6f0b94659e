// Stand-in for the Sendbird chat SDK's PushTokenWithStatusHandler (not served by any registry): callback with how a push token registration ended or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.push.PushTokenRegistrationStatus

fun interface PushTokenWithStatusHandler {
    fun onResult(status: PushTokenRegistrationStatus?, e: SendbirdException?)
}
