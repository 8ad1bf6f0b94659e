package app.listener

import java.util.Date

/** Callback of DialogUtils.showAlertComparisonDate: a medication index or a past date. */
interface TreatmentComparisonDateListener {
    fun onCancel()
    fun onMedicationSelected(index: Int)
    fun onDateSelected(date: Date)
}
