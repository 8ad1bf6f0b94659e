// Stand-in for the Sendbird chat SDK's CountHandler (not served by any registry): callback with a count or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface CountHandler {
    fun onResult(count: Int, e: SendbirdException?)
}
