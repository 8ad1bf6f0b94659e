/*
 * Filters the view model's in-memory adminAreas by the typed text, putting prefix matches before
 * substring matches, and sends the result. If an area's name equals the text exactly, an empty
 * list is sent instead.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import report.AdminArea

internal suspend fun ReportSharingViewModel.filterAdminAreas(
    scope: CoroutineScope,
    channel: ProducerScope<List<AdminArea>>,
    newText: String,
) {
    if (adminAreas.isNotEmpty() && adminAreas.any { it.name == newText }) {
        channel.trySend(emptyList())
        return
    }
    val startMatch = adminAreas.filter {
        it.name
            .lowercase()
            .startsWith(newText.lowercase())
    }
    val containsMatch = adminAreas.filter {
        !startMatch.contains(it) &&
                it.name
                    .lowercase()
                    .contains(newText.lowercase(), true)
    }
    val result = startMatch
        .plus(containsMatch)

    // A cancelled scope throws here rather than sending.
    scope.ensureActive()

    channel.trySend(result)
}
