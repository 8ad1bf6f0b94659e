/*
 * Defines the closed set of user actions for this screen as immutable values: toggles, report
 * picks, appointment timing, typed or picked form fields, and the final send. Because the
 * interface is sealed, a when over it can cover every case without an else branch.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.util.ExportedReportType
import java.util.Date

sealed interface GarvoDorAction {

    data class ChangeShareHealthEventsSwitch(val isChecked: Boolean) : GarvoDorAction

    data class ChangeReportSwitch(
        val isChecked: Boolean,
        val reportType: ExportedReportType
    ) : GarvoDorAction

    data class SelectReportClick(val reportType: ExportedReportType) : GarvoDorAction

    /**
     * These clicks carry no arguments, so data objects serve as single instances.
     */
    data object AppointmentNowClick : GarvoDorAction

    data object AppointmentDateClick : GarvoDorAction

    data class DateSelected(val date: Date) : GarvoDorAction

    data class OnStateTextChanged(val text: String) : GarvoDorAction

    data class OnDoctorTextChanged(val text: String) : GarvoDorAction

    data class OnClinicTextChanged(val text: String) : GarvoDorAction

    data class OnEmailTextChanged(val text: String) : GarvoDorAction

    data class OnNoteTextChanged(val text: String) : GarvoDorAction

    /**
     * Selection actions carry an id, while the matching text-changed actions carry raw typed text.
     */
    data class OnStateSelected(val id: String) : GarvoDorAction

    data class OnClinicSelected(val id: String) : GarvoDorAction

    data class OnDoctorSelected(val id: String) : GarvoDorAction

    data class OnEmailSelected(val id: String) : GarvoDorAction

    /**
     * Bundles every form value and the terms flag into one snapshot at send time.
     */
    data class SendButtonClick(
        val state: String,
        val name: String,
        val clinic: String,
        val email: String,
        val note: String,
        val shareHealthEvents: Boolean,
        val isTermsAccepted: Boolean
    ) : GarvoDorAction
}
