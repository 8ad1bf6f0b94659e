package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.util.extensions.isSame
import com.garbenor.migraineapp.view.util.ResultType
import com.garbenor.service.migraine.MigraineServiceFactory
import services.migraine.MigraineEvent
import services.migraine.migrainerel.SymptomRelation

/**
 * Same flow as the relief update, but for symptom relations. The promise is resolved with the event
 * map whether or not the symptom set changed.
 */
suspend fun updateSymptomItemWithLogs(
    migraineEvent: MigraineEvent,
    handler: RNMigraineHandler,
    suggestedItem: SymptomRelation,
    resultType: ResultType?,
    promise: Promise
) {
    // A null symptom set is replaced with an empty one so the snapshot, update and comparison all
    // have a set.
    if (migraineEvent.symptoms == null) {
        migraineEvent.symptoms = LinkedHashSet()
    }
    // Snapshot before the update, to tell whether the symptom set changed
    val oldSymptomRelations = migraineEvent.symptoms.map { it.clone() }.toSet()
    handler.updateMigraineEventWithLogs(
        migraineEvent,
        suggestedItem,
        resultType == ResultType.SKIPPED
    )
    MigraineServiceFactory.migraineService.recordMigraineEvent(migraineEvent)
    if (oldSymptomRelations.isSame(migraineEvent.symptoms)) {
        promise.resolve(MigraineUtil.convertMigraineToMap(migraineEvent, handler.reactApplicationContext))
        return
    }
    promise.resolve(MigraineUtil.convertMigraineToMap(migraineEvent, handler.reactApplicationContext))
}
