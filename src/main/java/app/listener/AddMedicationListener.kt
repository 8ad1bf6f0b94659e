/*
 * Carries the added medication's parameters to the caller, or reports that the dialog closed.
 */
package app.listener

import com.garbenor.migraineapp.view.model.MedicationParameters

/** Callback of DialogUtils.showAddNewMedicationDialog. */
interface AddMedicationListener {
    fun onMedicationAdded(medicationParameters: MedicationParameters)
    fun onDismiss()
}
