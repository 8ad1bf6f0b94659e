/*
 * Keeps one StateFlow of MainScreenUiModel filled from MigraineService, plus a channel of
 * navigation events. checkOngoingMigraine only refreshes the state; onMainActionClick refreshes it
 * from the same read and then sends one event, either the summary target or NoNavigation.
 */
package com.garbenor.migraineapp.view.activity.main

import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.service.migraine.MigraineService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import services.migraine.MigraineEvent

/**
 * Holds the main screen's state of the ongoing migraine and decides where the main action button
 * leads: to the summary of the ongoing migraine, or (no navigation) to a new migraine record.
 */
class MainScreenViewModel(
    private val migraineService: MigraineService,
) : BaseViewModel() {

    sealed class Event {
        class NavigateToSummaryScreen(val lastOngoingMigraine: MigraineEvent) : Event()

        object NoNavigation : Event()
    }

    private val _uiState = MutableStateFlow(MainScreenUiModel())
    val uiState: StateFlow<MainScreenUiModel> = _uiState.asStateFlow()

    /**
     * Buffered, so send need not wait for a collector until the buffer is full; each event goes to
     * one receiver.
     */
    val navigationEvents = Channel<Event>(Channel.BUFFERED)

    /**
     * Each call reads the service afresh; noMigrainesRecorded is true only for a count of exactly
     * zero.
     */
    private fun readState(): MainScreenUiModel {
        val lastOngoingMigraine = migraineService.lastOngoingMigraine
        return MainScreenUiModel(
            isMigraineOngoing = lastOngoingMigraine != null,
            lastOngoingMigraine = lastOngoingMigraine,
            noMigrainesRecorded = migraineService.countAllMigraines() == 0L,
        )
    }

    fun checkOngoingMigraine() {
        launch {
            _uiState.value = readState()
        }
    }

    fun onMainActionClick() {
        launch {
            val state = readState()
            _uiState.value = state
            val ongoing = state.lastOngoingMigraine
            navigationEvents.send(
                if (state.isMigraineOngoing && ongoing != null) Event.NavigateToSummaryScreen(ongoing)
                else Event.NoNavigation
            )
        }
    }
}
