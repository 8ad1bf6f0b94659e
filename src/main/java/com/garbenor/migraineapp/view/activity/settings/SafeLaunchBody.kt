package com.garbenor.migraineapp.view.activity.settings

import com.garbenor.migraineapp.util.ErrorHandler
import java.util.concurrent.CancellationException
import logging.Logger

/**
 * Runs [block], emitting the progress state around it when [showProgress] is set.
 * Errors are logged and reported unless [silentError] is set. Cancellation is rethrown.
 */
internal suspend fun SettingsViewModel.safeLaunchBody(
    showProgress: Boolean,
    block: suspend () -> Unit,
    silentError: Boolean,
    onError: (suspend (Exception) -> Unit)?
) {
    if (showProgress) loadingState.emit(true)
    try {
        block()
    } catch (e: Exception) {
        Logger.e(e)
        // Rethrown so coroutine cancellation propagates instead of being reported as an error or
        // passed to onError; it is still logged above.
        if (e is CancellationException) throw e
        if (!silentError) ErrorHandler.handleError(context, e)
        onError?.invoke(e)
    } finally {
        // Runs after success, error or cancellation, so progress emitted above is cleared on every
        // exit path.
        if (showProgress) loadingState.emit(false)
    }
}
