/*
 * Immutable state of a report-sharing form: suggestion lists for the state, clinic, name and email
 * inputs, which reports are checked and over how many days, the chosen date, the doctor details
 * typed in, and flags for visibility, progress and save. The derived properties below are computed
 * once when an instance is built, so they only change through a new copy.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.view.widget.FormInputView
import java.util.Date

data class ReportSharingState(
    val stateSuggestions: List<FormInputView.AdapterItem> = emptyList(),
    val clinicSuggestions: List<FormInputView.AdapterItem> = emptyList(),
    val nameSuggestions: List<FormInputView.AdapterItem> = emptyList(),
    val emailSuggestions: List<FormInputView.AdapterItem> = emptyList(),
    val listingReportChecked: Boolean = false,
    val listingReportDays: Int = 0,
    val impactReportChecked: Boolean = false,
    val impactReportDays: Int = 0,
    val selectedDate: Date = Date(),
    val shareHealthEventsChecked: Boolean = true,
    val isWholeScreenVisible: Boolean = false,
    val isProgress: Boolean = false,
    val isSaveEnabled: Boolean = false,

    val clinic: String = "",
    val doctorStateOrTerritory: String = "",
    val doctorFullName: String = "",
    val doctorEmail: String = "",
    val note: String = "",
) {
    /**
     * False while a progress indicator runs, even if the screen is visible.
     */
    val wholeScreenOnly = isWholeScreenVisible && !isProgress
    /**
     * shareHealthEventsChecked defaults to true, so a visible screen with no progress counts as
     * shareable unless that box is cleared.
     */
    val shareableSelection = wholeScreenOnly && (listingReportChecked || impactReportChecked || shareHealthEventsChecked)
    /**
     * Checked against the clock only at construction and never rechecked.
     */
    val selectedDateInPast = selectedDate.before(Date())

    /**
     * Exactly the negation of the three-flag check in shareableSelection, but it ignores
     * visibility and progress.
     */
    fun hasNoReportSelected(): Boolean {
        return !listingReportChecked && !impactReportChecked && !shareHealthEventsChecked
    }
}
