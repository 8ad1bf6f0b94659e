package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.util.extensions.deepCopy
import com.garbenor.migraineapp.util.extensions.isSame
import com.garbenor.service.migraine.MigraineServiceFactory
import services.migraine.MedicationIntake
import services.migraine.MigraineEvent

/**
 * Applies the suggested medication to the event, saves it, and resolves the
 * promise with the event map, whether or not the medication intakes changed.
 */
internal suspend fun applyMedicationItemUpdate(migraine: MigraineEvent, handler: RNMigraineHandler, suggestedItem: MedicationIntake, promise: Promise) {
    // A deep copy is taken first because the update may mutate the intakes in place.
    val previousMeds = migraine.medicationIntakes.deepCopy { it.clone() }
    handler.updateMigraineEventWithLogs(migraine, suggestedItem)

    // The event is saved even when the intakes end up unchanged.
    MigraineServiceFactory.migraineService.recordMigraineEvent(migraine)

    // When nothing changed, the promise still gets the saved event map.
    if (previousMeds.isSame(migraine.medicationIntakes)) {
        promise.resolve(MigraineUtil.convertMigraineToMap(migraine, handler.reactApplicationContext))
        return
    }
    promise.resolve(MigraineUtil.convertMigraineToMap(migraine, handler.reactApplicationContext))
}
