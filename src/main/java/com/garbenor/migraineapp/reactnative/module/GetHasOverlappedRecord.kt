/*
 * Resolves the promise, when one is given, with whether the migraine service reports any
 * overlapping records.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.service.migraine.MigraineServiceFactory

suspend fun loadHasOverlappedRecord(promise: Promise?) {
    val migraineService = MigraineServiceFactory.migraineService
    val hasOverlappedRecord = MigraineUtil.areThereAnyOverlappingRecords(migraineService)
    promise?.resolve(hasOverlappedRecord)
}
