/*
 * Removes one suggested item from a step of the handler's current migraine event, saves the event
 * and resolves the promise with the event map on the main dispatcher. The handler turns the step
 * name into a request code, and the item's uuid picks the relation object out of
 * handler.suggestionItems. That object is then taken out of the matching collection of the event.
 * A missing current event or an unsupported step rejects the promise and returns before anything
 * is saved.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.garbenor.javax.ws.rs.NotSupportedException
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import services.migraine.ReliefScale
import services.migraine.migrainerel.AttackTypeRelation
import services.migraine.migrainerel.PainPositionRelation
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.PainTriggerRelation
import services.migraine.migrainerel.PatientActivityRelation
import services.migraine.migrainerel.PatientAuraRelation
import services.migraine.migrainerel.SymptomRelation

internal suspend fun removeItemFromStep(
        handler: RNMigraineHandler,
        item: ReadableMap,
        step: String,
        promise: Promise) {
    Logger.log("Removing item: $item from step: $step")
    val migraine = handler.migraineEvent ?: run {
        promise.reject(IllegalStateException("No current migraine event"))
        return
    }
    // A code of -1 is treated as an unsupported step and is rejected before the event is touched.
    val code = handler.getRequestCodeForStep(step)
    if (code == -1) {
        promise.reject(NotSupportedException("Step $step not supported"))
        Logger.log("Step $step not supported")
        return
    }
    val uuid = item.getString("uuid")
    // When the uuid has no entry in suggestionItems, or the code matches no branch, nothing is
    // removed, yet the event is still saved and returned.
    when (code) {
        1 -> {
            handler.suggestionItems[uuid]?.let {
                // The cast throws if the entry stored under this uuid is of another type, and
                // nothing here catches it.
                val trigger = it as PainTriggerRelation
                migraine.triggers.remove(trigger)
            }
        }
        2 -> {
            handler.suggestionItems[uuid]?.let {
                // Relief actions are removed with a scale as well; this call always passes
                // ReliefScale.UNSURE together with the relation.
                migraine.painReliefActions.remove(ReliefScale.UNSURE, it as PainReliefActionRelation?)
            }
        }
        6 -> {
            handler.suggestionItems[uuid]?.let {
                val symptom = it as SymptomRelation
                migraine.symptoms.remove(symptom)
            }
        }
        12 -> {
            handler.suggestionItems[uuid]?.let {
                val painPosition = it as PainPositionRelation
                // The safe call skips removal when the event has no pain-position collection; the
                // same holds for the auras, activities and attack types below.
                migraine.painPositionRelations?.remove(painPosition)
            }
        }
        4 -> {
            // This step clears the single location whatever uuid was sent.
            migraine.location = null
        }
        5 -> {
            handler.suggestionItems[uuid]?.let {
                val aura = it as PatientAuraRelation?
                migraine.auras?.remove(aura)
            }
        }
        8 -> {
            handler.suggestionItems[uuid]?.let {
                val activity = it as PatientActivityRelation
                migraine.affectedActivities?.remove(activity)
            }
        }
        16 -> {
            handler.suggestionItems[uuid]?.let {
                val attackType = it as AttackTypeRelation
                migraine.attackTypes?.remove(attackType)
            }
        }
        else -> {}
    }
    Logger.log("Migraine event after removing item: $migraine")
    MigraineServiceFactory.migraineService.recordMigraineEvent(migraine)
    // Saving runs on the caller's dispatcher; only resolving the promise is moved to
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        promise.resolve(MigraineUtil.convertMigraineToMap(migraine, handler.reactApplicationContext))
    }
}
