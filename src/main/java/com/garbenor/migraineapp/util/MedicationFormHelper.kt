/*
 * Converts MedicationForm values to string resource names and back, with OTHER as the fallback
 * both ways.
 */
package com.garbenor.migraineapp.util

import services.common.MedicationForm

object MedicationFormHelper {
    @JvmStatic
    fun getMedicationFromResourceName(medicationForm: MedicationForm): String {
        return if (medicationForm != MedicationForm.OTHER) {
            // A form that prints as TABLET gives "medication_form_tablet".
            String.format("medication_form_%s", medicationForm.toString().lowercase())
        } else {
            ""
        }
    }

    fun findMedicationForm(medicationFormString: String?): MedicationForm {
        val forms = MedicationForm.values()
        for (medicationForm in forms) {
            if (medicationForm.toString().equals(medicationFormString, ignoreCase = true)) {
                return medicationForm
            }
        }
        // A null or unmatched string resolves to OTHER.
        return MedicationForm.OTHER
    }
}
