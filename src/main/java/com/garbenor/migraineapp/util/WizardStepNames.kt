/*
 * Maps wizard step types to localized labels and measures how much of a logged migraine the wizard
 * steps cover. Label lookup turns a step type into a string resource and falls back to the
 * duration label for types it does not list; the adjust-screen variant uses a different label for
 * menstruation only. getCompletionRatio walks the step settings once and counts each known step as
 * possible unless it is hidden, with duration always counted. A step counts as completed when the
 * migraine holds data for it, and the result is completed divided by possible, from 0.0 to 1.0.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import services.migraine.MigraineEvent
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

object WizardStepNames {

    private val TAG = WizardStepNames::class.java.simpleName

    /**
     * This label is used for any step type that the when in getStepName does not list.
     */
    private val defaultLabelRes = R.string.logging_wizard_item_label_duration

    private fun getStepName(type: WizardStepType, activity: Activity): String? {
        val labelRes = when (type) {
            WizardStepType.DURATION -> R.string.logging_wizard_item_label_duration
            WizardStepType.ATTACK_TYPE -> R.string.logging_wizard_item_label_attack_type
            WizardStepType.PAIN_INTENSITY -> R.string.logging_wizard_item_label_pain_intensity
            WizardStepType.PAIN_LOCATION -> R.string.logging_wizard_item_label_pain_location
            WizardStepType.MEDICATION -> R.string.logging_wizard_item_label_medication
            WizardStepType.RELIEFS -> R.string.logging_wizard_item_label_reliefs
            WizardStepType.SYMPTOMS -> R.string.logging_wizard_item_label_symptoms
            WizardStepType.BOTHERSOME_SYMPTOM -> R.string.logging_wizard_item_label_bothersome_symptom
            WizardStepType.AURA -> R.string.logging_wizard_item_label_aura
            WizardStepType.AFFECTED_ACTIVITIES -> R.string.logging_wizard_item_label_affected_activities
            WizardStepType.LOCATION -> R.string.logging_wizard_item_label_location
            WizardStepType.TRIGGERS -> R.string.logging_wizard_item_label_triggers
            WizardStepType.MENSTRUATION -> R.string.logging_wizard_item_label_menstruation
            WizardStepType.HELPFUL_SCALE -> R.string.logging_wizard_item_label_helpful_scale
            WizardStepType.NOTES -> R.string.logging_wizard_item_label_notes
            WizardStepType.PRIOR_SLEEP -> R.string.logging_wizard_item_label_prior_sleep
            WizardStepType.WEATHER -> R.string.logging_wizard_item_label_weather
            else -> defaultLabelRes
        }
        // A failed resource lookup is logged and returns null instead of throwing to the caller.
        try {
            return activity.getString(labelRes)
        } catch (e: Exception) {
            MainApplication.logException(TAG, e)
        }

        return null
    }


    @JvmStatic
    fun getWizardStepForNameForAdjustScreenSettings(type: WizardStepType, activity: Activity): String? = when (type) {
        // This branch reads the string outside getStepName's try/catch, so a failed lookup throws
        // here instead of returning null.
        WizardStepType.MENSTRUATION -> activity.getString(R.string.adjust_additional_logging_options_menstruation_new_name)
        else -> getWizardStepNameForType(type, activity)
    }

    @JvmStatic
    fun getWizardStepNameForType(type: WizardStepType, activity: Activity): String? {
        return getStepName(type, activity)
    }

    /**
     * Each setting in the list is counted on its own, so a type that appears twice counts twice;
     * weather completion comes from hasWeatherDataPuck and not from the migraine.
     */
    fun getCompletionRatio(steps: List<WizardStepSetting>, lastMigraine: MigraineEvent, hasWeatherDataPuck: Boolean): Double {
        // Doubles make the final division fractional.
        var totalSteps = 0.0
        var completedSteps = 0.0

        for (setting in steps) {
            // Types with no branch here, such as HELPFUL_SCALE and BOTHERSOME_SYMPTOM, add nothing
            // to either count.
            val completed = when (setting.type) {
                // Duration ignores isHidden: it always adds to the total and counts as completed
                // once the migraine has an end time.
                WizardStepType.DURATION -> {
                    totalSteps++
                    lastMigraine.endTime != null
                }
                WizardStepType.ATTACK_TYPE -> {
                    // For the other steps, a hidden setting adds nothing to the total and is never
                    // completed, so hiding a step cannot lower the ratio.
                    if (!setting.isHidden) totalSteps++
                    !lastMigraine.attackTypes.isNullOrEmpty() && !setting.isHidden
                }
                WizardStepType.PAIN_INTENSITY -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.painIntensityRelation != null && !setting.isHidden
                }
                WizardStepType.PAIN_LOCATION -> {
                    // An empty pain position list counts as not completed, just like a null one.
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.painPositionRelations != null && lastMigraine.painPositionRelations!!.size > 0 && !setting.isHidden
                }
                WizardStepType.MEDICATION -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.medicationIntakes?.isEmpty() == false && !setting.isHidden
                }
                WizardStepType.RELIEFS -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.painReliefActions?.isEmpty() == false && !setting.isHidden
                }
                WizardStepType.SYMPTOMS -> {
                    if (!setting.isHidden) totalSteps++
                    !lastMigraine.symptoms.isNullOrEmpty() && !setting.isHidden
                }
                WizardStepType.AURA -> {
                    if (!setting.isHidden) totalSteps++
                    !lastMigraine.auras.isNullOrEmpty() && !setting.isHidden
                }
                WizardStepType.AFFECTED_ACTIVITIES -> {
                    if (!setting.isHidden) totalSteps++
                    !lastMigraine.affectedActivities.isNullOrEmpty() && !setting.isHidden
                }
                WizardStepType.LOCATION -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.location != null && !setting.isHidden
                }
                WizardStepType.TRIGGERS -> {
                    if (!setting.isHidden) totalSteps++
                    !lastMigraine.triggers.isNullOrEmpty() && !setting.isHidden
                }
                WizardStepType.MENSTRUATION -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.menstrualCycleStatusRelation != null && !setting.isHidden
                }
                // Empty notes count as not completed, but notes made only of whitespace count as
                // completed.
                WizardStepType.NOTES -> {
                    if (!setting.isHidden) totalSteps++
                    (lastMigraine.userNotes != null && lastMigraine.userNotes != "") && !setting.isHidden
                }
                WizardStepType.PRIOR_SLEEP -> {
                    if (!setting.isHidden) totalSteps++
                    lastMigraine.priorSleep != null && !setting.isHidden
                }
                // Weather completion depends only on the caller's flag.
                WizardStepType.WEATHER -> {
                    if (!setting.isHidden) totalSteps++
                    hasWeatherDataPuck && !setting.isHidden
                }
                else -> false
            }
            // Each setting can add at most one completed step, and a completed step was always
            // counted in the total first.
            if (completed) completedSteps += 1
        }

        // When no steps count, this returns 0 instead of the NaN that 0.0 / 0.0 would give.
        if (totalSteps == 0.0) return 0.0

        // For example, with duration ended, medication visible but empty and aura hidden, the
        // total is 2, completed is 1 and the ratio is 0.5.
        return completedSteps / totalSteps
    }
}
