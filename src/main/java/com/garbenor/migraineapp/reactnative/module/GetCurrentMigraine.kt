/*
 * Builds the React Native map for a migraine event and resolves the promise with it on the main
 * dispatcher. After the promise is resolved, it hides the summary activity's progress dialog if an
 * activity is given.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.migraine.MigraineEvent

suspend fun getCurrentMigraine(
    migraineEvent: MigraineEvent,
    handler: RNMigraineHandler,
    summaryActivity: RNMigraineSummaryActivity?,
    promise: Promise
) {
    val allMigraines = MigraineServiceFactory.migraineService
        .getOverlappingRecordsWithMigraineById(migraineEvent.clientId)
    // Keeps only the overlapping records that have an end time. Whether any such records exist is
    // passed to the map conversion as its third argument.
    val ongoingUpdated = allMigraines.filter { it.endTime != null }
    val map = MigraineUtil.convertMigraineToMap(
        migraineEvent,
        handler.reactApplicationContext,
        ongoingUpdated.isNotEmpty()
    )
    withContext(Dispatchers.Main) {
        promise.resolve(map)
    }
    summaryActivity?.hideProgressDialog()

}
