/*
 * Gathers recent health-platform readings for a screen and exposes them as one observable state.
 * Calling loadRecords checks granted permissions through the manager, reads five record types over
 * the same time window, and turns each record into a common HealthConnectRecord with a start date,
 * an end date and a type tag. Results go into a private mutable flow, and the UI collects its
 * read-only view. The loading flag is set at the start of each run and cleared when it ends.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MenstruationPeriodRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbenor.service.healthconnect.HealthConnectManager
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.healthconnect.HealthConnectRecordType

/**
 * Every read runs in viewModelScope, so work still pending is cancelled when the view model is
 * cleared.
 */
class HealthConnectRecordsViewModel(
    private val healthConnectManager: HealthConnectManager,
) : ViewModel() {

    /**
     * Immutable snapshot of the screen; changes go through copy, so any field not named in an
     * update keeps its previous value.
     */
    data class State(
        val isLoading: Boolean = false,
        val isConnected: Boolean = false,
        val notGrantedPermissions: Set<String> = emptySet(),
        val records: List<HealthConnectRecord> = emptyList(),
    )

    /**
     * Only this class writes to it, and update applies each copy against the current value.
     */
    private val mutableState = MutableStateFlow(State())
    val uiState: StateFlow<State> = mutableState.asStateFlow()

    // Reads the last 30 days of records, but only when at least one permission is granted.
    fun loadRecords(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            /**
             * Set before any reads so the UI can show progress while the suspending calls run on
             * the IO dispatcher.
             */
            mutableState.update { it.copy(isLoading = true) }
            val grantedPermissions = healthConnectManager.getGrantedPermissions()
            /**
             * With no permissions, the loading flag is cleared but the records list is left as it
             * was, so an earlier result stays on screen.
             */
            if (grantedPermissions.isEmpty()) {
                mutableState.update { it.copy(isLoading = false) }
                return@launch
            }
            val end = Instant.now()
            /**
             * The window ends at the moment of the call, so a run at noon reads from noon thirty
             * days earlier up to now.
             */
            val start = end.minus(30, ChronoUnit.DAYS)
            /**
             * The five reads run one after another, each waiting for the previous one to finish.
             */
            val sleepRecords =
                healthConnectManager
                    .readRecords(SleepSessionRecord::class, start, end)
            val menstruationPeriodRecords =
                healthConnectManager
                    .readRecords(MenstruationPeriodRecord::class, start, end)
            val exerciseRecords =
                healthConnectManager
                    .readRecords(ExerciseSessionRecord::class, start, end)
            val hydrationRecords =
                healthConnectManager
                    .readRecords(HydrationRecord::class, start, end)
            val hrvRecords =
                healthConnectManager
                    .readRecords(HeartRateVariabilityRmssdRecord::class, start, end)
            /**
             * Records are appended grouped by type in a fixed order: sleep, menstruation,
             * exercise, hydration, then heart rate variability, with no sorting by time.
             */
            val allRecords = mutableListOf<HealthConnectRecord>()
            allRecords.addAll(
                sleepRecords.map {
                    HealthConnectRecord(
                        startTime = Date.from(it.startTime),
                        endTime = Date.from(it.endTime),
                        type = HealthConnectRecordType.SLEEP,
                    )
                },
            )
            allRecords.addAll(
                menstruationPeriodRecords.map {
                    HealthConnectRecord(
                        startTime = Date.from(it.startTime),
                        endTime = Date.from(it.endTime),
                        type = HealthConnectRecordType.MENSTRUATION,
                    )
                },
            )
            allRecords.addAll(
                exerciseRecords.map {
                    HealthConnectRecord(
                        startTime = Date.from(it.startTime),
                        endTime = Date.from(it.endTime),
                        type = HealthConnectRecordType.EXERCISE,
                    )
                },
            )
            allRecords.addAll(
                hydrationRecords.map {
                    HealthConnectRecord(
                        startTime = Date.from(it.startTime),
                        endTime = Date.from(it.endTime),
                        type = HealthConnectRecordType.HYDRATION,
                    )
                },
            )
            allRecords.addAll(
                hrvRecords.map {
                    // Heart rate variability samples carry a single instant, so start and end are
                    // the same date, giving a zero-length interval.
                    HealthConnectRecord(
                        startTime = Date.from(it.time),
                        endTime = Date.from(it.time),
                        type = HealthConnectRecordType.HEART_RATE_VARIABILITY,
                    )
                },
            )
            /**
             * Sets the full list and clears the loading flag in one update, so collectors never
             * see a partly built list.
             */
            mutableState.update { it.copy(isLoading = false, records = allRecords) }
        }
}
