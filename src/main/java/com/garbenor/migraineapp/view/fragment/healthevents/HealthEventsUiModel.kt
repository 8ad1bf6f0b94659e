/*
 * Screen state: last updated patient and whether the loading indicator shows.
 */
package com.garbenor.migraineapp.view.fragment.healthevents

import services.migraine.Patient

data class HealthEventsUiModel(
    val lastUpdatedPatient: Patient? = null,
    val isLoadingShowing: Boolean = false
)
