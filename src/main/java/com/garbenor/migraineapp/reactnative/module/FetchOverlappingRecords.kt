/*
 * Fetches the overlapping migraine records and resolves the promise with their timing array, in
 * the service's order. Any failure resolves the promise through resolveError with a message rather
 * than rejecting it.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.util.resolveError
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.concurrent.CancellationException

internal fun fetchOverlappingRecords(promise: Promise?) {
    try {
        val records = MigraineServiceFactory.migraineService
                .getOverlappingMigraineRecords(-1)
        promise?.resolve(MigraineUtil.toTimingArray(records))
    } catch (e: Exception) {
        // Cancellation is rethrown rather than turned into an error result.
        if (e is CancellationException) throw e
        promise?.resolveError("Error during quering overlapping records")
    }
}
