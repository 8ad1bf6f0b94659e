/*
 * Adapts a single-argument Kotlin lambda to RemoveAllFailedHandler. The exception, or null on
 * success, is handed straight to the lambda, and adapters wrapping the same lambda are equal.
 */
package com.sendbird.android.ktx.extension.channel

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.RemoveAllFailedHandler
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a RemoveAllFailedHandler; equality follows the wrapped function.
private class ExceptionHandlerAdapter(
    private val function: (SendbirdException?) -> Unit
) : RemoveAllFailedHandler, FunctionAdapter {

    override fun getFunctionDelegate() = function

    override fun onResult(e: SendbirdException?) {
        function.invoke(e)
    }

    /**
     * Equal only when the other object is also a function-backed RemoveAllFailedHandler with an
     * equal delegate. Otherwise identity decides.
     */
    override fun equals(other: Any?) = if (other is RemoveAllFailedHandler && other is FunctionAdapter) {
        getFunctionDelegate() == other.getFunctionDelegate()
    } else {
        super.equals(other)
    }

    /**
     * Hashing matches equals, so the lambda's hash is used.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()
}
