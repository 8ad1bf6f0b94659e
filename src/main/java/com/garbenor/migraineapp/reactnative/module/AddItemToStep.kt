/*
 * Adds one selected suggestion to the current migraine event for the wizard step named by
 * stepUuid, then saves the event and resolves the JS promise with its map form. The handler turns
 * the step uuid into an int code, and each handled code picks one relation field of the event. The
 * item's uuid looks up the relation object in handler.suggestionItems. Multi-choice fields drop a
 * fixed opt-out entry before the new one is added. Codes not handled by the when still save and
 * resolve the event unchanged.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.garbenor.javax.ws.rs.NotSupportedException
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import services.migraine.MigraineEvent
import services.migraine.migrainerel.AttackTypeRelation
import services.migraine.migrainerel.PainPositionRelation
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.PainTriggerRelation
import services.migraine.migrainerel.PatientActivityRelation
import services.migraine.migrainerel.PatientAuraRelation
import services.migraine.migrainerel.PatientLocationRelation
import services.migraine.migrainerel.SymptomRelation
import services.migraine.ReliefScale

suspend fun addItemToStep(item: ReadableMap, stepUuid: String, handler: RNMigraineHandler, promise: Promise) {
    Logger.log("Adding item: $item to step: $stepUuid")

    // Without a current event there is nothing to edit, so the promise is rejected and nothing is
    // saved.
    val migraineEvent = handler.migraineEvent ?: run {
        promise.reject(IllegalStateException("No current migraine event"))
        return
    }
    val stepId: Int = handler.getRequestCodeForStep(stepUuid)
    // A value of -1 is the handler's answer for an unknown step, and the call ends here before any
    // lookup or save.
    if (stepId == -1) {
        promise.reject(NotSupportedException("Step $stepUuid not supported"))
        Logger.log("Step $stepUuid not supported")
        return
    }

    val uuid = item.getString("uuid")
    when (stepId) {
        1 -> {
            // A null set is created here; an existing one loses any "no_idea" entry, so picking a
            // real trigger replaces that choice. The same pattern repeats for auras, symptoms,
            // activities and attack types with their own key names.
            if (migraineEvent.triggers == null) {
                migraineEvent.triggers = LinkedHashSet()
            } else {
                migraineEvent.triggers.removeIf { it.keyName == "no_idea" }
            }
            // A uuid missing from suggestionItems gives null and nothing is added, while a uuid
            // mapped to a different relation type makes the cast throw ClassCastException.
            val trigger: PainTriggerRelation? = handler.suggestionItems[uuid] as PainTriggerRelation?
            if (trigger != null) {
                // selectionTime is set to the current epoch milliseconds at the moment of
                // selection.
                trigger.selectionTime = Date().time
                migraineEvent.triggers.add(trigger)
                Logger.log("Added trigger: $trigger")
            }
        }

        2 -> {
            val reliefAction: PainReliefActionRelation? =
                handler.suggestionItems[uuid] as PainReliefActionRelation?
            migraineEvent.painReliefActions.values().toList().forEach {
                if (it.keyName == "no_relief") {
                    migraineEvent.painReliefActions.remove(ReliefScale.UNSURE, it)
                }
            }

            if (reliefAction != null) {
                reliefAction.selectionTime = Date().time
                // New relief actions are always filed under ReliefScale.UNSURE.
                migraineEvent.painReliefActions.put(ReliefScale.UNSURE, reliefAction)
                Logger.log("Added relief action: $reliefAction")
            }
        }

        4 -> {
            val location: PatientLocationRelation? =
                handler.suggestionItems[uuid] as PatientLocationRelation?
            if (location != null) {
                location.selectionTime = Date().time
                // Location holds a single value: a new pick overwrites the previous one instead of
                // adding to a set.
                migraineEvent.location = location
                Logger.log("Added location: $location")
            }
        }

        5 -> {
            if (migraineEvent.auras == null) {
                migraineEvent.auras = LinkedHashSet()
            } else {
                migraineEvent.auras.removeIf { it.keyName == "no" }
            }
            val aura: PatientAuraRelation? =
                handler.suggestionItems[uuid] as PatientAuraRelation?
            if (aura != null) {
                aura.selectionTime = Date().time
                migraineEvent.auras.add(aura)
                Logger.log("Added aura: $aura")
            }
        }

        6 -> {
            if (migraineEvent.symptoms == null) {
                migraineEvent.symptoms = LinkedHashSet()
            } else {
                migraineEvent.symptoms.removeIf { it.keyName == "none" }
            }
            val symptom: SymptomRelation? =
                handler.suggestionItems[uuid] as SymptomRelation?
            if (symptom != null) {
                symptom.selectionTime = Date().time
                migraineEvent.symptoms.add(symptom)
                Logger.log("Added symptom: $symptom")
            }
        }

        8 -> {
            if (migraineEvent.affectedActivities == null) {
                migraineEvent.affectedActivities = LinkedHashSet()
            } else {
                migraineEvent.affectedActivities.removeIf { it.keyName == "not_affected" }
            }
            val activity: PatientActivityRelation? =
                handler.suggestionItems[uuid] as PatientActivityRelation?
            if (activity != null) {
                activity.selectionTime = Date().time
                migraineEvent.affectedActivities.add(activity)
                Logger.log("Added affected activity: $activity")
            }
        }

        12 -> {
            // Pain positions have no opt-out entry to clear, so positions just accumulate.
            if (migraineEvent.painPositionRelations == null) {
                migraineEvent.painPositionRelations = LinkedHashSet<PainPositionRelation>()
            }

            val painLocation: PainPositionRelation? =
                handler.suggestionItems[uuid] as PainPositionRelation?
            if (painLocation != null) {
                painLocation.selectionTime = Date().time
                migraineEvent.painPositionRelations?.add(painLocation)
                Logger.log("Added pain location: $painLocation")
            }
        }

        16 -> {
            if (migraineEvent.attackTypes == null) {
                migraineEvent.attackTypes = LinkedHashSet()
            } else {
                migraineEvent.attackTypes.removeIf { it.keyName == "don_t_know_yet" }
            }
            val attackType: AttackTypeRelation? =
                handler.suggestionItems[uuid] as AttackTypeRelation?
            if (attackType != null) {
                attackType.selectionTime = Date().time
                migraineEvent.attackTypes.add(attackType)
                Logger.log("Added attack type: $attackType")
            }
        }
    }

    Logger.log("Migraine event after adding item: $migraineEvent")

    // Save the migraine before handing the event back to JS.
    MigraineServiceFactory.migraineService.recordMigraineEvent(migraineEvent)
    // The save runs on the caller's dispatcher and finishes before the promise is resolved on the
    // main thread.
    withContext(Dispatchers.Main) {
        resolveWithMigraineMap(promise, migraineEvent, handler)
    }
}

/**
 * Converts the event with the React context and resolves the promise with the result; here it is
 * called only after the event has been saved.
 */
private fun resolveWithMigraineMap(promise: Promise, event: MigraineEvent, handler: RNMigraineHandler) {
    promise.resolve(MigraineUtil.convertMigraineToMap(event, handler.reactApplicationContext))
}
