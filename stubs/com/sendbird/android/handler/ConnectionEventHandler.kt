// Stand-in for the Sendbird chat SDK's ConnectionEventHandler (not served by any registry): the SDK opened, closed, or failed.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

interface ConnectionEventHandler {
    fun onOpened()
    fun onClosed()
    fun onError(e: SendbirdException)
}
