/*
 * Wraps an ApiResult lambda as a ResultCallback and forwards each result to it unchanged.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.ktx.ResultCallback

private class ResultCallbackAdapter(
    private val callback: (ApiResult) -> Unit,
) : ResultCallback {
    override fun onResult(result: ApiResult) {
        callback(result)
    }
}
