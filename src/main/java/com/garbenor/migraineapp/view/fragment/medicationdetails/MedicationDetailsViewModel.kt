/*
 * Holds the state of a screen showing one medication's intake logs for one client, publishing
 * name, icon, summary and logs through a state flow. Each action (stopping a timer, deleting an
 * intake, dismissing the intake dialog) first calls the repository and then reloads everything
 * through update. init must run first, or update returns without changing state. A one-shot
 * unselect event goes out on a channel when the medication's logs are removed or none are left.
 */
package com.garbenor.migraineapp.view.fragment.medicationdetails

import android.content.Context
import android.graphics.drawable.Drawable
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.LetterIconFactory
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.MedicationIntake
import services.migraine.ReliefScale
import services.migraine.healthlog.MedicationIntakeLog

internal class MedicationDetailsViewModel(
    private val context: Context,
    private val medicationDetailsRepository: MedicationIntakeLogRepository
) : BaseViewModel() {

    data class State(
        val medicationName: String = "",
        val intakeDetails: String = "",
        val medicationIconUrl: String? = null,
        val medicationIconDrawable: Drawable? = null,
        val intakes: List<MedicationIntakeLog> = emptyList()
    ) {
        /**
         * True for any non-null URL, so an empty string still counts as having one.
         */
        val hasIconUrl get() = medicationIconUrl != null
    }

    sealed class UiEvent {
        object UnselectEvent : UiEvent()
    }

    private val stateFlow = MutableStateFlow(State())
    /**
     * CONFLATED keeps only the latest unread event, so send never suspends and repeated unselects
     * collapse into one pending event.
     */
    private val events: Channel<UiEvent> = Channel(Channel.CONFLATED)

    val state: StateFlow<State> get() = stateFlow.asStateFlow()
    val eventChannel: ReceiveChannel<UiEvent> get() = events

    /**
     * Set only by init; while this or currentIntake is null, update and unselectMedication do
     * nothing.
     */
    private var migraineClientId: String? = null
    private var currentIntake: MedicationIntake? = null

    fun init(item: MedicationIntake?, migraineClientId: String?) = launch {
        this@MedicationDetailsViewModel.migraineClientId = migraineClientId
        currentIntake = item
        update()
    }

    fun stopTimer(intakeId: String) = launch {
        medicationDetailsRepository.stopTimer(intakeId)
        update()
    }

    fun unselectMedication() = launch {
        // Without both ids from init, nothing is deleted and no event is sent.
        val clientId = migraineClientId ?: return@launch
        val clientNpdId = currentIntake?.clientId ?: return@launch
        medicationDetailsRepository.deleteLogs(clientId, clientNpdId)
        events.send(UiEvent.UnselectEvent)
    }

    fun deleteIntake(intakeId: String) = launch {
        medicationDetailsRepository.deleteLog(intakeId)
        update()
    }

    fun onMedicationIntakeDialogDismissed() = launch {
        update()
    }

    /**
     * Sums quantity over the logs last loaded into state, so 1.0 and 0.5 give 1.5, and no logs
     * give 0.0.
     */
    fun getTotalQuantity(): Double = state.value.intakes.sumOf { it.quantity }

    /**
     * Efficacy of the log with the latest dateTime, or null when no logs are loaded.
     */
    fun getLatestEfficacy(): ReliefScale? =
        state.value.intakes.maxByOrNull { it.dateTime }?.efficacy

    private suspend fun update() {
        val clientId = migraineClientId ?: return
        val current = currentIntake ?: return
        val npdClientId = current.clientId
        val intakes = medicationDetailsRepository.getLogs(clientId, npdClientId)
        // No intakes left for this medication: tell the view to leave the details
        if (intakes.isEmpty()) {
            events.send(UiEvent.UnselectEvent)
        }

        val medicationName = current.nameWithStrength
        val (iconUrl, drawable) = LetterIconFactory.resolveIconAndUrl(context, current)
        val summary = MedicationSummaryFormatter.getMedicationSummarizedInfo(
            context, intakes).orEmpty()

        // Runs even when the logs are empty, so the view still receives an empty intakes list and
        // summary.
        stateFlow.update {
            it.copy(
                medicationName = medicationName!!,
                intakeDetails = summary,
                medicationIconUrl = iconUrl,
                medicationIconDrawable = drawable,
                intakes = intakes
            )
        }
    }
}
