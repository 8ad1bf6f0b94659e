/*
 * Backs a screen for adding or viewing a relief log that is linked to a migraine. Screen state is
 * exposed as a StateFlow, and one-time signals go out through a channel. initializeEntry must run
 * first: it stores the ids, the action and the starting efficacy, then loads the linked migraine
 * to fix the allowed time window and, for an existing id, the stored log. On save, the loaded log
 * is copied, or a new one is built, from current state. The time window is checked and the log is
 * stored only if it passes.
 */
package com.garbenor.migraineapp.view.fragment.reliefdetails

import android.content.Context
import app.resources.R
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import com.garbenor.service.migraine.MigraineService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.PainReliefAction
import services.migraine.ReliefScale
import services.migraine.healthlog.ReliefEntryLog
import java.util.Date
import java.util.UUID

internal class ReliefEntryViewModel(
    private val context: Context,
    private val repository: ReliefEntryLogRepository,
    private val migraineService: MigraineService,
) : BaseViewModel() {

    /**
     * minDate and maxDate are epoch millis taken from the migraine's start and end, and are null
     * when that time is missing.
     */
    data class State(
        val title: String = "",
        val isEditMode: Boolean = false,
        val dateTime: Date = Date(),
        val efficacy: ReliefScale? = null,
        val isSetTimerVisible: Boolean = false,
        val isTimerActive: Boolean = false,
        val isTimeNotRemembered: Boolean = false,
        val minDate: Long? = null,
        val maxDate: Long? = null,
    )

    sealed class ViewEvent {
        object Close : ViewEvent()
        object Saved : ViewEvent()
        data class ShowError(val message: String) : ViewEvent()
    }

    /**
     * These fields are set by initializeEntry. migraineServerId stays 0 when no migraine is found,
     * and that 0 is written into new logs.
     */
    private var relationClientId: String? = null
    private var migraineServerId: Long = 0
    private var entryId: String? = null
    private var reliefAction: PainReliefAction? = null

    /**
     * Non-null only after an existing entry loads. This decides whether save copies it or creates
     * a new log.
     */
    private var entryLog: ReliefEntryLog? = null

    private val _state = MutableStateFlow(State())
    /**
     * Because the channel is conflated, an event not yet received is replaced by the next one.
     */
    private val _events = Channel<ViewEvent>(Channel.CONFLATED)

    /**
     * Starting efficacy for a new entry only. After loading, the state's efficacy is what gets
     * saved.
     */
    private var efficacy: ReliefScale? = null

    val stateFlow: StateFlow<State>
        get() = _state.asStateFlow()
    val events: ReceiveChannel<ViewEvent>
        get() = _events


    fun initializeEntry(
        action: PainReliefAction?,
        relationClientId: String?,
        entryId: String?,
        efficacy: ReliefScale?,
    ) = launch {
        this@ReliefEntryViewModel.relationClientId = relationClientId
        reliefAction = action
        this@ReliefEntryViewModel.entryId = entryId
        this@ReliefEntryViewModel.efficacy = efficacy
        loadEntryState()
    }

    fun setDateTime(dateTime: Date) = _state.update {
        it.copy(dateTime = dateTime)
    }

    fun setEfficacy(efficacy: ReliefScale) = _state.update {
        it.copy(efficacy = efficacy)
    }

    /**
     * A copied log keeps its id and timer flag. A new log uses shouldStartTimer as its timer flag.
     */
    fun onSaveClicked(shouldStartTimer: Boolean) = launch {
        val log = entryLog
            ?.copy(
                dateTime = _state.value.dateTime,
                efficacy = _state.value.efficacy,
                isTimeUnsure = _state.value.isTimeNotRemembered,
            ) ?: createEntryLog(
            _state.value.dateTime,
            _state.value.efficacy,
            shouldStartTimer,
            _state.value.isTimeNotRemembered,
        )

        val warning = MedicationSummaryFormatter.getTimeRangeWarning(
            log, context, _state.value.minDate, _state.value.maxDate,
        )
        // When the time falls outside the migraine window, only the error is sent and nothing is
        // stored.
        if (warning != null) {
            _events.send(ViewEvent.ShowError(warning))
            return@launch
        }

        repository.saveLog(log)

        _events.send(ViewEvent.Saved)
    }

    /**
     * The flag is saved as isTimeUnsure by onSaveClicked.
     */
    fun toggleTimer() = _state.update {
        it.copy(isTimeNotRemembered = !_state.value.isTimeNotRemembered)
    }

    fun deleteLog() = launch {
        // For an entry that was never loaded, nothing is deleted, but Close is still sent.
        entryLog?.clientId?.let { repository.deleteLog(it) }
        _events.send(ViewEvent.Close)
    }

    fun stopTimer() = launch {
        entryLog?.clientId?.let { repository.stopTimer(it) }
        // Reloading refreshes isTimerActive from the stored log.
        loadEntryState()
    }

    /**
     * The migraine is applied first, and a loaded log then overrides dateTime and the other
     * fields.
     */
    private suspend fun loadEntryState() {
        // The related migraine bounds the selectable time of the entry.
        relationClientId?.let { relClientId ->
            migraineService.getMigraineByClientId(relClientId)?.let { migraine ->
                migraineServerId = migraine.serverId

                _state.update {
                    // For an ongoing migraine, the time defaults to now and the timer option is
                    // shown. For an ended migraine, say 10:00–14:00, the time defaults to 10:00
                    // with bounds 10:00 and 14:00, and a null startTime throws here.
                    val dateTime = if (migraine.endTime == null) {
                        Date()
                    } else {
                        migraine.startTime!!
                    }

                    it.copy(
                        dateTime = dateTime,
                        isSetTimerVisible = migraine.endTime == null,
                        minDate = migraine.startTime?.time,
                        maxDate = migraine.endTime?.time,
                    )
                }
            }
        }
        // A new entry keeps the migraine-derived time and takes the efficacy given at
        // initialization.
        if (entryId == null) {
            _state.update {
                it.copy(
                    title = context.getString(R.string.add_relief_entry_title),
                    efficacy = efficacy,
                    isTimerActive = false,
                    isEditMode = false,
                )
            }
            return
        }
        // If no log is found, entryLog stays null, the state keeps its migraine values, and save
        // creates a new log.
        entryLog = repository.getLog(requireNotNull(entryId))
        entryLog?.let { log ->
            _state.update {
                it.copy(
                    title = context.getString(R.string.medication_entry_view_title),
                    isEditMode = true,
                    efficacy = log.efficacy,
                    dateTime = log.dateTime,
                    isSetTimerVisible = false,
                    isTimerActive = log.hasActiveTimer,
                    isTimeNotRemembered = log.isTimeUnsure ?: false,
                )
            }
        }
    }

    /**
     * A new log gets a random UUID and the current time as a second date. It throws if
     * initializeEntry was given a null action.
     */
    private fun createEntryLog(
        date: Date,
        scale: ReliefScale?,
        hasActiveTimer: Boolean,
        isTimeUnsure: Boolean,
    ) = ReliefEntryLog(
        UUID.randomUUID().toString(),
        date,
        requireNotNull(reliefAction),
        scale,
        relationClientId,
        migraineServerId,
        "MIGRAINE",
        Date(),
        hasActiveTimer,
        isTimeUnsure,
    )

    /**
     * Falls back to UNSURE while no efficacy is chosen.
     */
    fun currentEfficacy() = stateFlow.value.efficacy ?: ReliefScale.UNSURE
}
