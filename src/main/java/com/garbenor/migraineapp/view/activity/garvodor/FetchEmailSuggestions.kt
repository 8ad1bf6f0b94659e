/*
 * Looks up doctors by the typed email and maps them to Doctor entries, using an empty string when
 * the email is missing. A non-empty result is sent on the channel. An empty result instead sets
 * emailSuggestions in the UI state to a single add-email item and sends nothing.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.view.widget.FormInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import app.resources.R
import report.Doctor

internal suspend fun ReportSharingViewModel.fetchEmailSuggestions(
    scope: CoroutineScope,
    channel: ProducerScope<List<Doctor>>,
    newText: String
) {
    val result = repository.suggestDoctorsByEmail(newText).map {
        Doctor(
            it.id.toString(),
            it.name,
            it.clinicName,
            it.email ?: "",
            it.address
        )
    }

    // Cancellation is checked before either the UI state or the channel is touched.
    scope.ensureActive()

    if (result.isEmpty()) {
        uiStateFlow.update {
            it.copy(
                emailSuggestions = listOf(
                    FormInputView.AdapterItem.NewDataItem(
                        context.getString(R.string.report_sharing_add_email)
                    )
                )
            )
        }
    } else {
        channel.trySend(result)
    }
}
