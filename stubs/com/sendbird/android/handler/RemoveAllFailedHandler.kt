// Stand-in for the Sendbird chat SDK's RemoveAllFailedHandler (not served by any registry): callback with the end of removing all failed messages: the error, or null.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface RemoveAllFailedHandler {
    fun onResult(e: SendbirdException?)
}
