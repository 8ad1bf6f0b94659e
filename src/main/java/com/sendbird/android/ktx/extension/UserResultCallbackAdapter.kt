/*
 * Lets a Kotlin lambda serve as a UIKitConfigurationHandler: each onResult call hands the
 * configuration and exception, either possibly null, to the lambda unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.UIKitConfigurationHandler
import com.sendbird.android.UIKitConfiguration

internal class UserResultCallbackAdapter(
    private val callback: (UIKitConfiguration?, SendbirdException?) -> Unit,
) : UIKitConfigurationHandler {
    override fun onResult(result: UIKitConfiguration?, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
