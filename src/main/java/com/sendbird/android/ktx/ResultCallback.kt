package com.sendbird.android.ktx

/**
 * Receives the outcome of one call as an [ApiResult]: Success with the value, or Failure with the
 * error.
 */
fun interface ResultCallback {
    fun onResult(result: ApiResult)
}
