// Stand-in for the Sendbird chat SDK's UIKitConfigurationHandler (not served by any registry): callback with the UI settings or the error.
package com.sendbird.android.handler

import com.sendbird.android.UIKitConfiguration
import com.sendbird.android.exception.SendbirdException

fun interface UIKitConfigurationHandler {
    fun onResult(uikitConfiguration: UIKitConfiguration?, e: SendbirdException?)
}
