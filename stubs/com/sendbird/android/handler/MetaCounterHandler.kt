// Stand-in for the Sendbird chat SDK's MetaCounterHandler (not served by any registry): callback with meta counters by key or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface MetaCounterHandler {
    fun onResult(metaCounterMap: Map<String, Int>?, e: SendbirdException?)
}
