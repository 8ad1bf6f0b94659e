/*
 * Converts between the label a patient sees and the value that is stored, by position: a label is
 * matched case-insensitively in a choices string array, and the entry at the same index of a
 * paired values array is returned. Legacy objectives are also mapped in the reverse direction.
 * Each choices array and its values array must list entries in the same order, since only the
 * index links them.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import app.resources.R
import utils.StringUtils

/**
 * Utility for translating localized patient menu choices into English constants.
 */
object PatientChoiceTranslator {

    /**
     * Returns the first index whose entry equals choice ignoring case, so with duplicate entries
     * the earlier one wins; null, empty or unmatched input gives -1.
     */
    private fun indexOfChoice(choice: String?, options: Array<String>): Int {
        if (StringUtils.isNullOrEmpty(choice)) {
            return -1
        }

        for (i in options.indices) {
            if (options[i].equals(choice, ignoreCase = true)) {
                return i
            }
        }
        return -1
    }

    @JvmStatic
    fun getPatientChronicityInEnglish(currentSelectionInLocale: String, context: Context): String? {
        val chronicityLocale = context.resources.getStringArray(R.array.patientChronicityChoices)
        val index = indexOfChoice(currentSelectionInLocale, chronicityLocale)
        // Returns null when the label is not found; unlike the objective lookup, the input is not
        // trimmed, so surrounding spaces cause a miss.
        return if (index >= 0) context.resources.getStringArray(R.array.patientChronicityValues)[index] else null
    }

    @JvmStatic
    fun getPatientObjectiveInEnglish(currentSelectionInLocale: String, context: Context): String {
        val selection = currentSelectionInLocale.trim { it <= ' ' }

        val objectiveValue: Array<String> = context.resources.getStringArray(R.array.patientObjectiveChoices)
        var foundIndex = indexOfChoice(selection, objectiveValue)
        // Current objective labels are tried first and the legacy arrays second; if neither
        // matches, an empty string is returned.
        if (foundIndex >= 0) {
            return context.resources.getStringArray(R.array.patientObjectiveValues)[foundIndex]
        }

        val legacyObjectiveValue: Array<String> =
            context.resources.getStringArray(R.array.legacyPatientObjectiveChoices)
        foundIndex = indexOfChoice(selection, legacyObjectiveValue)
        return if (foundIndex >= 0) {
            context.resources.getStringArray(R.array.legacyPatientObjectiveValues)[foundIndex]
        } else {
            ""
        }
    }

    @JvmStatic
    fun findLocalizedLegacyObjective(patientObjective: String, context: Context): String {
        val legacyObjectiveValue: Array<String> =
            context.resources.getStringArray(R.array.legacyPatientObjectiveValues)

        val index = indexOfChoice(patientObjective, legacyObjectiveValue)
        // This maps a stored legacy value back to its label. The size check keeps a shorter
        // choices array from throwing, and any miss returns the input unchanged.
        return if (index != -1 &&
            index < context.resources.getStringArray(R.array.legacyPatientObjectiveChoices).size
        ) {
            context.resources.getStringArray(R.array.legacyPatientObjectiveChoices)[index]
        } else {
            patientObjective
        }
    }

    @JvmStatic
    fun indexOfPatientChoiceInEnglish(choice: String, context: Context, arrayId: Int): Int {
        return indexOfChoice(choice, context.resources.getStringArray(arrayId))
    }
}
