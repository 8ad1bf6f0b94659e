/*
 * Runs suspend work for a broadcast receiver on GlobalScope and holds the broadcast open with
 * goAsync until the block ends.
 */
package com.garbenor.migraineapp.util.extensions

import android.content.BroadcastReceiver
import com.garbenor.migraineapp.controller.MainApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun BroadcastReceiver.async(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
) {
    // Must be called inside onReceive; the finally block releases it on success, on error and on
    // cancellation.
    val pendingResult = goAsync()
    GlobalScope.launch(context) {
        try {
            block()
        } catch (ex: Exception) {
            // The coroutines CancellationException is this same JVM type, so cancellation is
            // rethrown and never logged.
            if (ex is CancellationException) {
                throw ex
            }
            MainApplication.logException(javaClass.simpleName, ex)
        } finally {
            pendingResult.finish()
        }
    }
}
