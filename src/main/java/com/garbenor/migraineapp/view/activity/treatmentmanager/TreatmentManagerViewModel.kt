/*
 * Loads relief medications from the migraine service on an IO coroutine and exposes them as
 * read-only StateFlows, together with whether any past medications exist and a loaded flag. In
 * loadMedications the list and the past-medication flag are written before loaded becomes true, so
 * a reader that waits for loaded finds both already set. addMedication sends a new medication to
 * the service and appends it only if the service reports it valid. A SharedPreferences boolean,
 * true until markFirstRunDone stores false, tracks the screen's first run.
 */
package com.garbenor.migraineapp.view.activity.treatmentmanager

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbenor.migraineapp.view.model.MedicationParameters
import com.garbenor.migraineapp.view.model.TreatmentItem
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.Medication

class TreatmentManagerViewModel(private val migraineService: MigraineService, private val sharedPreferences: SharedPreferences) : ViewModel() {

    private val medications = MutableStateFlow<List<TreatmentItem>>(emptyList())
    private val _medicationsFlow = medications.asStateFlow()
    private val hasPastMedications = MutableStateFlow(false)
    private val _hasPastMedicationsFlow = hasPastMedications.asStateFlow()
    private val loaded = MutableStateFlow(false)
    private val _loadedFlow = loaded.asStateFlow()

    fun loadMedications() {
        viewModelScope.launch(Dispatchers.IO) {
            // Skip placeholder "none" entries and hidden medications
            val medicationsList = migraineService.findReliefMedications()
                .filter { it.name !in Medication.NONE_NAMES && it.isVisible }
                .map { TreatmentItem(it) }
            // Only whether this result is empty is used; the current time is passed as the
            // reference date.
            val pastMedications = migraineService.getPastMedicationsFromDate(Date())
            medications.value = medicationsList
            hasPastMedications.value = pastMedications.isNotEmpty()
            loaded.value = true
        }
    }

    fun addMedication(medicationParameters: MedicationParameters) {
        viewModelScope.launch(Dispatchers.IO) {
            val medication = Medication(medicationParameters.name, null).apply {
                category = medicationParameters.category
                strength = medicationParameters.strength
                unit = medicationParameters.unit
                form = medicationParameters.form
                userId = migraineService.userId
            }
            // The service decides validity; an invalid result leaves the list untouched, but
            // loaded is still set to true below.
            val validatedMedication = migraineService.createReliefMedication(medication)
            if (validatedMedication.isValid) {
                // update replaces the list atomically with a copy that has the new item at the
                // end, after all existing entries.
                medications.update { it + TreatmentItem(validatedMedication.entity) }
            }
            loaded.value = true
        }
    }

    fun getLoadedFlow(): StateFlow<Boolean> = _loadedFlow

    fun getMedicationsFlow(): StateFlow<List<TreatmentItem>> = _medicationsFlow

    fun getHasPastMedicationsFlow(): StateFlow<Boolean> = _hasPastMedicationsFlow

    /**
     * The default of true means the first run is reported until a false value has been stored.
     */
    fun isFirstRun(): Boolean = sharedPreferences.getBoolean("treatment_manager_first_run", true)

    fun markFirstRunDone() {
        val editor = sharedPreferences.edit()
        editor.putBoolean("treatment_manager_first_run", false)
        // apply saves the change asynchronously, so the method returns without waiting for the
        // write to finish.
        editor.apply()
    }
}
