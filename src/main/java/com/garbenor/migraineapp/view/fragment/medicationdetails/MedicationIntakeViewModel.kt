/*
 * Backs a screen for logging or editing one medication intake. init stores its arguments and calls
 * loadIntakeState, which applies the linked migraine's time bounds and then fills State either
 * with defaults for a new intake or from the stored log. The UI's edits replace fields in the
 * state flow. Saving builds a new log or copies the loaded one, checks it against the bounds, and
 * then either persists it or reports an error through the event channel. init must run before
 * saving a new intake, because buildIntakeLog requires the medication.
 */
package com.garbenor.migraineapp.view.fragment.medicationdetails

import android.content.Context
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import com.garbenor.service.migraine.MigraineService
import resources.R
import services.migraine.Medication
import services.migraine.ReliefScale
import services.migraine.healthlog.MedicationIntakeLog
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MedicationIntakeViewModel(
        private val context: Context,
        private val medicationDetailsRepository: MedicationIntakeLogRepository,
        private val migraineService: MigraineService
) : BaseViewModel() {

    companion object {}

    /**
     * minDate and maxDate are epoch milliseconds taken from the linked migraine's start and end;
     * null means no bound is passed to the range check.
     */
    data class State(
        val title: String = "",
        val isEditMode: Boolean = false,
        val quantity: Double = 1.0,
        val dateTime: Date = Date(),
        val efficacy: ReliefScale? = null,
        val isSetTimerVisible: Boolean = false,
        val isTimerActive: Boolean = false,
        val isTimeNotRemembered: Boolean = false,
        val minDate: Long? = null,
        val maxDate: Long? = null
    )

    sealed class ViewEvent {
        object Close : ViewEvent()
        object Saved : ViewEvent()
        data class ShowError(val message: String) : ViewEvent()
    }

    private val stateFlow = MutableStateFlow(State())
    /**
     * With a conflated channel, send never suspends and only the latest unreceived event is kept,
     * so an event the UI has not yet read is replaced by the next one.
     */
    private val eventChannel = Channel<ViewEvent>(Channel.CONFLATED)

    private var medication: Medication? = null
    private var relationClientId: String? = null
    /**
     * Stays 0 unless a linked migraine is found, and is copied into every new log.
     */
    private var relationServerId: Long = 0

    private var intakeId: String? = null
    private var intakeLog: MedicationIntakeLog? = null
    /**
     * Initial quantity and efficacy, used only when no intakeId is given.
     */
    private var quantity: Double? = null
    private var efficacy: ReliefScale? = null

    fun getState() = stateFlow.asStateFlow()

    fun getEvents() = eventChannel as ReceiveChannel<ViewEvent>

    fun getQuantity() = getState().value.quantity

    fun getEfficacy() = getState().value.efficacy

    /**
     * The fields are assigned first because loadIntakeState reads them, and stopTimer reuses them
     * when it reloads.
     */
    fun init(medication: Medication?, relationClientId: String?, intakeId: String?, quantity: Double?, efficacy: ReliefScale?) = launch {
        this@MedicationIntakeViewModel.relationClientId = relationClientId
        this@MedicationIntakeViewModel.medication = medication
        this@MedicationIntakeViewModel.intakeId = intakeId
        this@MedicationIntakeViewModel.quantity = quantity
        this@MedicationIntakeViewModel.efficacy = efficacy
        loadIntakeState()
    }

    // Applies the linked migraine's time bounds, then shows either a new intake or the stored one.
    private suspend fun loadIntakeState() {
        relationClientId?.let {
            val migraineToLink = migraineService.getMigraineByClientId(it)
            migraineToLink?.let {migraine ->
                relationServerId = migraine.serverId
                stateFlow.update { state ->
                    state.copy(
                        dateTime = when {
                            // For a finished migraine the default time is its start, which is
                            // asserted non-null. An ongoing migraine uses the current time and
                            // offers the timer.
                            migraine.endTime != null -> migraine.startTime!!
                            else -> Date()
                        },
                        isSetTimerVisible = migraine.endTime == null,
                        minDate = migraine.startTime?.time,
                        maxDate = migraine.endTime?.time
                    )
                }
            }
        }

        // Create mode: with quantity null the default is 1.0, and efficacy comes straight from
        // init.
        if (intakeId == null) {
            stateFlow.update {
                it.copy(
                    title = context.getString(R.string.log_medication_intake),
                    isEditMode = false,
                    quantity = quantity ?: 1.0,
                    efficacy = efficacy,
                    isTimerActive = false
                )
            }
            return
        }

        intakeLog = medicationDetailsRepository.getLog(requireNotNull(intakeId))
        // If getLog returns null, the state is left as it is and intakeLog stays null, so saving
        // builds a new log.
        intakeLog?.let { log ->
            stateFlow.update {
                it.copy(
                    title = context.getString(R.string.edit_medication_intake),
                    isEditMode = true,
                    quantity = log.quantity,
                    dateTime = log.dateTime,
                    efficacy = log.efficacy,
                    isSetTimerVisible = false,
                    isTimerActive = log.hasActiveTimer,
                    isTimeNotRemembered = log.isTimeUnsure ?: false
                )
            }
        }
    }

    fun setDateTime(dateTime: Date) {
        stateFlow.update {
            it.copy(
                dateTime = dateTime
            )
        }
    }

    fun setEfficacy(efficacy: ReliefScale) {
        stateFlow.update {
            it.copy(
                efficacy = efficacy
            )
        }
    }

    fun decreaseQuantity() {
        stateFlow.update {
            it.copy(
                quantity = (it.quantity - 0.5).coerceAtLeast(0.5)
            )
        }
    }

    fun increaseQuantity() {
        stateFlow.update {
            it.copy(
                quantity = (it.quantity + 0.5).coerceAtMost(4.0)
            )
        }
    }

    fun onSaveButtonClicked(shouldStartTimer: Boolean) = launch {
        // Only new logs use shouldStartTimer; an edited log keeps its stored clientId and timer
        // flag and takes only the editable fields from the state.
        val log = if (intakeLog == null) {
            buildIntakeLog(
                getState().value.dateTime,
                getState().value.quantity,
                getState().value.efficacy,
                shouldStartTimer,
                getState().value.isTimeNotRemembered
            )
        } else {
            requireNotNull(intakeLog).copy(
                dateTime = getState().value.dateTime,
                quantity = getState().value.quantity,
                efficacy = getState().value.efficacy,
                isTimeUnsure = getState().value.isTimeNotRemembered
            )
        }

        val errorMessage = MedicationSummaryFormatter.getTimeRangeWarning(
            log,
            context,
            getState().value.minDate,
            getState().value.maxDate
        )
        // A non-null warning means nothing is saved and only the message is sent.
        if (errorMessage != null) {
            eventChannel.send(ViewEvent.ShowError(errorMessage))
            return@launch
        }

        medicationDetailsRepository.saveLog(log)
        eventChannel.send(ViewEvent.Saved)
    }

    /**
     * Flips isTimeNotRemembered, which is saved as isTimeUnsure; despite the name, the timer is
     * not changed.
     */
    fun toggleTimer() {
        stateFlow.update {
            it.copy(
                isTimeNotRemembered = !stateFlow.value.isTimeNotRemembered
            )
        }
    }

    /**
     * Each call creates a fresh random UUID string as the client id and stamps the current time.
     * It throws if init received a null medication.
     */
    private fun buildIntakeLog(dateTime: Date, quantity: Double, efficacy: ReliefScale?, hasActiveTimer: Boolean, isTimeUnsure: Boolean): MedicationIntakeLog {
        return MedicationIntakeLog(
            UUID.randomUUID().toString(),
            dateTime,
            quantity,
            requireNotNull(medication),
            efficacy,
            relationClientId,
            relationServerId,
            "MIGRAINE",
            Date(),
            hasActiveTimer,
            isTimeUnsure
        )
    }

    /**
     * The state is reloaded afterwards so that isTimerActive reflects the stored log; without a
     * loaded log the stop call is skipped.
     */
    fun stopTimer() = launch {
        intakeLog?.clientId?.let {
            medicationDetailsRepository.stopTimer(it)
        }
        loadIntakeState()
    }

    fun deleteLog() = launch {
        intakeLog?.clientId?.let {
            medicationDetailsRepository.deleteLog(it)
        }
        // Close is sent even when there was no stored log to delete.
        eventChannel.send(ViewEvent.Close)
    }
}
