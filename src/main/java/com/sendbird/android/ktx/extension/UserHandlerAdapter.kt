/*
 * Adapts a Kotlin lambda to the SDK's UserHandler interface. onResult passes the user and
 * exception to the lambda unchanged. Exposing the lambda through FunctionAdapter lets two adapters
 * around the same function compare equal and hash alike.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.UserHandler
import com.sendbird.android.user.User
import kotlin.jvm.internal.FunctionAdapter

// Wraps a Kotlin function as a UserHandler; equality follows the wrapped function.
private class UserHandlerAdapter(
    private val function: (User?, SendbirdException?) -> Unit
) : UserHandler, FunctionAdapter {

    override fun getFunctionDelegate() = function

    override fun onResult(user: User?, e: SendbirdException?) {
        function.invoke(user, e)
    }

    /**
     * Equal only when the other object is both a UserHandler and a FunctionAdapter with an equal
     * delegate. Anything else gives false, not identity equality.
     */
    override fun equals(other: Any?) = if (other is UserHandler && other is FunctionAdapter) {
        getFunctionDelegate() == other.getFunctionDelegate()
    } else {
        false
    }

    /**
     * Hashes the lambda so that equal adapters share a hash code, as hashed collections require.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()
}
