package com.garbenor.migraineapp.util.logout

import com.garbenor.migraineapp.reactnative.RNEventEmitter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Bridges native and JS for the ADHP sync step of logout.
 * Native sets [pendingSync] before emitting the sync event; the JS result
 * is delivered through [completePending].
 */
internal object AdhpSyncBridge {
  private var pendingSync: CompletableDeferred<Boolean>? = null

  fun completePending(success: Boolean) {
    pendingSync?.complete(success)
    pendingSync = null
  }

  suspend fun triggerAndAwait(timeoutMs: Long): Boolean {
    val deferred = CompletableDeferred<Boolean>()
    // Set before emitting, so a fast JS reply finds the deferred.
    pendingSync = deferred
    RNEventEmitter.emit("Logout", "triggerAdhpSync", null)
    val result = withTimeoutOrNull(timeoutMs) { deferred.await() }
    // Null only on timeout, since the deferred completes with a Boolean.
    if (result != null) return result
    // Cleared first, so a late JS reply completes nothing.
    pendingSync = null
    RNEventEmitter.emit("Logout", "cancelAdhpSync", null)
    return false
  }
}
