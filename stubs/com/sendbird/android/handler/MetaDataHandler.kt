// Stand-in for the Sendbird chat SDK's MetaDataHandler (not served by any registry): callback with meta data by key or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface MetaDataHandler {
    fun onResult(metaDataMap: Map<String, String>?, e: SendbirdException?)
}
