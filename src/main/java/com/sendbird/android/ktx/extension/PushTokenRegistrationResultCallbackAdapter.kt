package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.t1_2
import com.sendbird.android.push.PushTokenRegistrationStatus

/**
 * The status may be null, and it reaches the lambda exactly as received, together with the
 * exception.
 */
internal class PushTokenRegistrationResultCallbackAdapter(
    private val callback: (PushTokenRegistrationStatus?, SendbirdException?) -> Unit,
) : t1_2 {
    override fun a(result: PushTokenRegistrationStatus?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
