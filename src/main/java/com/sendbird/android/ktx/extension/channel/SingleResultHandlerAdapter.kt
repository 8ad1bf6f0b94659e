/*
 * Wraps a lambda taking ApiResult as a ResultCallback. onResult hands the result straight to the
 * lambda, and equality and hash code follow the lambda.
 */
package com.sendbird.android.ktx.extension.channel

import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.ktx.ResultCallback
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a ResultCallback; equality follows the wrapped function.
private class SingleResultHandlerAdapter(
    private val function: (ApiResult) -> Unit
) : ResultCallback, FunctionAdapter {

    override fun getFunctionDelegate() = function

    override fun onResult(result: ApiResult) {
        function.invoke(result)
    }

    /**
     * Falls back to identity equality when the other object is not a function-backed
     * ResultCallback.
     */
    override fun equals(other: Any?) = if (other is ResultCallback && other is FunctionAdapter) {
        getFunctionDelegate() == other.getFunctionDelegate()
    } else {
        super.equals(other)
    }

    override fun hashCode() = getFunctionDelegate().hashCode()
}
