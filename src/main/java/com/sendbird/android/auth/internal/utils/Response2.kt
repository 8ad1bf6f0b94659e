package com.sendbird.android.auth.internal.utils

import com.sendbird.android.exception.SendbirdException

internal sealed class Response {
    data class Success(val value: Any?) : Response() {
        override fun toString(): String {
            return "Response.Success(value: $value)"
        }
    }

    /**
     * fromFallbackApi defaults to false, so only callers that set it mark a failure as coming from
     * the fallback API.
     */
    data class Failure(val e: SendbirdException, val fromFallbackApi: Boolean = false) : Response() {
        override fun toString(): String {
            return "Response.Failure(e: $e, fromFallbackApi: $fromFallbackApi)"
        }
    }

    /**
     * Returns null for Success, letting callers check for failure without a type test.
     */
    internal fun exceptionOrNull(): SendbirdException? = (this as? Failure)?.e
}
