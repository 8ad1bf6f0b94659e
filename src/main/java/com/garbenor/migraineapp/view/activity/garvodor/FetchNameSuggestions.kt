/*
 * Produces doctor-name suggestions from repository results for the text, the view model's email
 * and the area codes. Names that start with the text come before names that only contain it, and
 * local suggestions with a matching name prefix go in front. After a cancellation check, it sends
 * an empty list on an exact match, shows an add-name item in the UI state when there are no
 * suggestions, and otherwise sends the list.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.view.widget.FormInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import app.resources.R
import report.AdminArea
import report.Doctor

internal suspend fun ReportSharingViewModel.fetchNameSuggestions(
    scope: CoroutineScope,
    channel: ProducerScope<List<Doctor>>,
    newText: String,
    adminArea: AdminArea,
    localSuggestions: List<Doctor>
) {
    val qualifiedDoctors = repository.suggestDoctors(newText, email, adminArea.countryCode, adminArea.code)
    val startMatch = qualifiedDoctors.filter {
        it.name
            .lowercase()
            .startsWith(newText.lowercase())
    }
    // Entries already in startMatch are skipped; for "li", "Lisa" is a prefix match and "Julia" a
    // substring match.
    val containsMatch = qualifiedDoctors.filter {
        !startMatch.contains(it) &&
                it.name
                    .lowercase()
                    .contains(newText.lowercase(), true)
    }
    val localMatch = localSuggestions.filter {
        it.name
            .lowercase()
            .startsWith(newText.lowercase())
    }
    val result = startMatch.plus(containsMatch)
        .map {
            Doctor(
                it.id.toString(),
                it.name,
                it.clinicName,
                it.email ?: "",
                it.address
            )
        }


    // local matches first, then start matches, then contains matches
    val allSuggestions = localMatch.plus(result)

    scope.ensureActive()

    // The exact-match test runs on the merged list, so a matching local suggestion also empties
    // the result.
    if (allSuggestions.any { it.name == newText }) {
        // if no change in text/query (i.e. match found in previous query), return empty list
        channel.trySend(emptyList())
    } else if (allSuggestions.isEmpty()) {
        uiStateFlow.update {
            it.copy(
                nameSuggestions = listOf(
                    FormInputView.AdapterItem.NewDataItem(
                        context.getString(R.string.report_sharing_add_name)
                    )
                )
            )
        }
    } else {
        channel.trySend(allSuggestions)
    }
}
