/*
 * Turns callback results into coroutine resumptions, ApiResult callbacks and channel sends. Errors
 * become either thrown exceptions or failure results.
 */
package com.sendbird.android.ktx

import com.sendbird.android.exception.SendbirdException
import errors.ErrorFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.SendChannel

/**
 * The returned handler must run at most once, because a continuation cannot be resumed twice.
 */
internal fun Continuation<Unit>.continueFromCompletionHandler() =
    { e: SendbirdException? ->
        if (e != null) {
            resumeWithException(e)
        } else {
            resume(Unit)
        }
    }

/**
 * T is reified, so the cast is checked. A value of the wrong type throws before the coroutine
 * resumes.
 */
internal inline fun <reified T> Continuation<T>.continueFromResultHandler() =
    { result: ApiResult ->
        when (result) {
            is ApiResult.Success -> resume(result.value as T)
            is ApiResult.Failure -> resumeWithException(result.exception)
        }
    }

// A missing result without an error is reported as an unknown error.
internal inline fun <reified T> ResultCallback.handleResult(
    errorMessage: String? = null,
): (T?, SendbirdException?) -> Unit =
    { result: T?, e: SendbirdException? ->
        when {
            // An error wins even when a result also arrived: (value, error) yields Failure.
            e != null -> onResult(ApiResult.Failure(e))
            result != null -> onResult(ApiResult.Success(result))
            else -> onResult(
                ApiResult.Failure(ErrorFactory.unknownError(errorMessage))
            )
        }
    }

/**
 * The result of trySend is ignored, so a full or already closed channel drops the element without
 * notice.
 */
internal fun <E> SendChannel<E>.trySendAndClose(element: E) {
    trySend(element)
    close()
}
