/*
 * Launches a coroutine that passes any failure except cancellation to onError, so it never reaches
 * the scope's exception handler; by default it runs on the main thread and logs the failure.
 */
package com.garbenor.migraineapp.util.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun CoroutineScope.safeLaunch(
    context: CoroutineContext = Dispatchers.Main.immediate,
    onError: (Throwable) -> Unit = { Logger.e(it) },
    block: suspend CoroutineScope.() -> Unit
): Job {
    return launch(context) {
        try {
            block()
        } catch (ex: Throwable) {
            // Rethrown so cancellation still ends the coroutine normally; everything else caught,
            // Errors included, goes to onError.
            if (ex is CancellationException) {
                throw ex
            }
            onError(ex)
        }
    }
}
