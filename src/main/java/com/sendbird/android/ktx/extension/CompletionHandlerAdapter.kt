/*
 * Wraps a nullable-exception lambda as a RemoveAllFailedHandler and passes each result straight to
 * the lambda.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.RemoveAllFailedHandler

private class CompletionHandlerAdapter(
    private val callback: (SendbirdException?) -> Unit,
) : RemoveAllFailedHandler {
    override fun onResult(e: SendbirdException?) {
        callback(e)
    }
}
