/*
 * Finds the records that overlap the migraine with this client id, sorts them newest-created first
 * and resolves the promise with their timing array; with a null promise the lookup still runs but
 * nothing is reported.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.concurrent.CancellationException

internal fun fetchOverlappedRecordByClientId(clientId: String, promise: Promise?) {
    try {
        val records = MigraineServiceFactory.migraineService
                .getOverlappingRecordsWithMigraineById(clientId)
        val result = records.sortedWith(CreationTimeComparator())
        promise?.resolve(MigraineUtil.toTimingArray(result))
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine machinery sees it; any other failure rejects
        // the promise.
        if (e is CancellationException) throw e
        promise?.reject(e)
    }
}
