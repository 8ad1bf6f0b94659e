/*
 * Holds either an untyped success value or the SendbirdException from a failed call.
 */
package com.sendbird.android.ktx

import com.sendbird.android.exception.SendbirdException

sealed class ApiResult {
    data class Success(
        val value: Any?,
    ) : ApiResult()

    data class Failure(
        val exception: SendbirdException,
    ) : ApiResult()
}
