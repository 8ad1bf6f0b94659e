package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.util.extensions.deepCopy
import com.garbenor.migraineapp.util.extensions.isSame
import com.garbenor.migraineapp.view.util.ResultType
import com.garbenor.service.migraine.MigraineServiceFactory
import services.migraine.MigraineEvent
import services.migraine.migrainerel.PainReliefActionRelation

/**
 * Applies the dialog result to the event's pain relief relations and saves the event. The promise
 * gets the event map whether or not the relations differ from the snapshot.
 */
suspend fun updateReliefItemWithLogs(
    migraineEvent: MigraineEvent,
    handler: RNMigraineHandler,
    suggestedItem: PainReliefActionRelation,
    resultType: ResultType?,
    promise: Promise
) {
    // Snapshot before the update, to tell whether the relations changed
    val oldReliefRelations = migraineEvent.painReliefActions.deepCopy { it.clone() }
    // The skipped flag is true only for SKIPPED. A null result type counts as not skipped.
    handler.updateMigraineEventWithLogs(
        migraineEvent,
        suggestedItem,
        resultType == ResultType.SKIPPED
    )
    MigraineServiceFactory.migraineService.recordMigraineEvent(migraineEvent)
    if (oldReliefRelations.isSame(migraineEvent.painReliefActions)) {
        promise.resolve(MigraineUtil.convertMigraineToMap(migraineEvent, handler.reactApplicationContext))
        return
    }
    promise.resolve(MigraineUtil.convertMigraineToMap(migraineEvent, handler.reactApplicationContext))
}
