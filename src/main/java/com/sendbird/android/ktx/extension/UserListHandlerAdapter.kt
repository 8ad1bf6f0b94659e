/*
 * Adapts a Kotlin lambda to UserListHandler. The untyped list and the exception pass through to
 * the lambda, and equality and hashing follow the lambda.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.UserListHandler
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a UserListHandler; equality follows the wrapped function.
private class UserListHandlerAdapter(
    private val function: (List<*>?, SendbirdException?) -> Unit
) : UserListHandler, FunctionAdapter {

    override fun getFunctionDelegate() = function

    /**
     * The list stays List<*>, so the lambda receives whatever element type the SDK delivers, or
     * null.
     */
    override fun onResult(list: List<*>?, e: SendbirdException?) {
        function.invoke(list, e)
    }

    override fun equals(other: Any?) = if (other is UserListHandler && other is FunctionAdapter) {
        getFunctionDelegate() == other.getFunctionDelegate()
    } else {
        // When the other object is not a function-backed UserListHandler, equality falls back to
        // Any's identity check.
        super.equals(other)
    }

    override fun hashCode() = getFunctionDelegate().hashCode()
}
