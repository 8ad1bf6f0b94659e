/*
 * Defines a closed set of screen states and one-off events; variants with data carry messages,
 * prefill values, report parameters or dates, while the parameterless ones act as flags for
 * validation and outcome results.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.util.ExportedReportType
import report.MainReportParam
import java.util.Date

/**
 * Because the interface is sealed, a when over these states can be exhaustive without an else
 * branch.
 */
sealed interface GarvoDorState {
    data class Prefill(val clinic: String, val name: String, val email: String) : GarvoDorState
    data class AppointmentAndReportSharedSuccess(val message: String) : GarvoDorState
    data class DeleteSuccess(val message: String) : GarvoDorState
    data class LaunchExportReportScreen(
            val reportType: ExportedReportType,
            val config: SelectedReportConfig,
    ) : GarvoDorState

    data class DeleteFailed(val message: String) : GarvoDorState
    data class ShowConfirmationDialog(val mainReportParam: MainReportParam, val sharedInfo: String) : GarvoDorState
    data class ShowDateTimeDialog(val date: Date) : GarvoDorState
    /**
     * Keeps the report parameters together with the newly picked date.
     */
    data class ShowRescheduleConfirmationDialog(val mainReportParam: MainReportParam, val newDate: Date) : GarvoDorState

    /**
     * Each data object has a single instance, so these act as signals with no payload.
     */
    data object EmailIsNotValid : GarvoDorState
    data object NameIsEmpty : GarvoDorState
    data object StateIsEmpty : GarvoDorState
    data object StateIsFilled : GarvoDorState

    data object AllFieldsAreFilled : GarvoDorState

    data object AppointmentSavedWithoutReportSharing : GarvoDorState
    data object TermsAndConditionsNotAccepted : GarvoDorState
}
