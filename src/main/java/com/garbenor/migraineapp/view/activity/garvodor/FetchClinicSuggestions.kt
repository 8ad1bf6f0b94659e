/*
 * Builds clinic autocomplete suggestions: it fetches clinics for the text and the area's country
 * and area codes, then ranks clinics whose name starts with the text ahead of those that only
 * contain it. It puts the caller's local suggestions whose clinic name matches the prefix in
 * front, and sends the list with trySend, which drops it if the channel cannot take it.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import report.AdminArea
import report.Doctor

internal suspend fun ReportSharingViewModel.fetchClinicSuggestions(
    scope: CoroutineScope,
    channel: ProducerScope<List<Doctor>>,
    newText: String,
    adminArea: AdminArea,
    localSuggestions: List<Doctor>
) {
    val fetchedClinics = repository.suggestClinics(newText, adminArea.countryCode, adminArea.code)
    val qualifiedClinics = prepareClinics(fetchedClinics)
    if (qualifiedClinics.isNotEmpty() && qualifiedClinics.any { it.name == newText }) {
        // if no change in text/query (i.e. match found in previous query), return empty list
        channel.trySend(emptyList())
        return
    }
    val startMatch = qualifiedClinics.filter {
        it.name
            .lowercase()
            .startsWith(newText.lowercase())
    }
    // Entries already in startMatch are skipped so each clinic appears once; for "ab", "Abbey" is
    // a prefix match and "Kabul" a substring match.
    val containsMatch = qualifiedClinics.filter {
        !startMatch.contains(it) &&
                it.name
                    .lowercase()
                    .contains(newText.lowercase(), true)
    }
    val localMatch = localSuggestions.filter {
        it.clinicName
            .lowercase()
            .startsWith(newText.lowercase())
    }
    // Remote clinics become Doctor entries with empty name and email fields, keeping id, clinic
    // name and address.
    val result =
        startMatch
            .plus(containsMatch)
            .map { Doctor(it.id.toString(), "", it.name, "", it.address) }

    // local matches first, then start matches, then contains matches
    val allSuggestions = localMatch.plus(result)

    // If the scope is cancelled this throws, so nothing is sent.
    scope.ensureActive()

    channel.trySend(allSuggestions)
}
