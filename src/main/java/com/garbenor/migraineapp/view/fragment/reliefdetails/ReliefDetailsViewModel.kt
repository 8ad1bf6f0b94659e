/*
 * Loads the log entries for one pain-relief action within one migraine and exposes them as a State
 * flow, together with a display name, an icon and summary text. init stores the migraine id and
 * the relief, then runs update. Stopping a timer, deleting an entry or dismissing the entry dialog
 * also reruns update, which rebuilds State from fresh repository data. A conflated channel carries
 * the one-off ClearRelief event to the view.
 */
package com.garbenor.migraineapp.view.fragment.reliefdetails

import android.content.Context
import android.graphics.drawable.Drawable
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.LetterIconFactory
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.ReliefScale
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.migrainerel.PainReliefActionRelation

class ReliefDetailsViewModel(
    private val context: Context,
    private val reliefDetailsRepository: ReliefEntryLogRepository
) : BaseViewModel() {
    /**
     * init must set both this and migraineClientId first; if either is null, update and
     * unselectRelief return without doing anything.
     */
    private var currentRelief: PainReliefActionRelation? = null
    private var migraineClientId: String? = null

    private val state = MutableStateFlow(State())
    /**
     * Because the channel is conflated, send never suspends and only the newest undelivered event
     * is kept, so repeated ClearRelief events collapse into one.
     */
    private val eventChannel = Channel<ViewEvent>(Channel.CONFLATED)

    private suspend fun update() {
        val migraineClientId = migraineClientId ?: return
        val currentRelief = currentRelief ?: return
        val reliefClientId = currentRelief.clientId
        val reliefs = reliefDetailsRepository.getLogs(migraineClientId, reliefClientId)
        // No entries left for this relief: tell the view, then still refresh the state
        if (reliefs.isEmpty()) {
            eventChannel.send(ViewEvent.ClearRelief)
        }

        val reliefName = MedicationSummaryFormatter.localizedNpcName(currentRelief)
        val (iconUrl, iconDrawable) = LetterIconFactory.resolveIconAndUrl(context, currentRelief)
        val reliefInfo = MedicationSummaryFormatter.getReliefSummarizedInfo(context, reliefs) ?: ""

        state.update {
            it.copy(
                reliefName = reliefName,
                reliefDetails = reliefInfo,
                reliefIconUrl = iconUrl,
                reliefIconDrawable = iconDrawable,
                reliefs = reliefs
            )
        }
    }

    fun getLatestEfficacy(): ReliefScale? {
        // Picks the entry with the latest dateTime, so it returns null when no entries are loaded,
        // for example before init or after every entry is deleted.
        return state.value.reliefs.maxByOrNull { it.dateTime }?.efficacy
    }

    fun getEvents(): ReceiveChannel<ViewEvent> {
        return eventChannel
    }

    fun getState(): StateFlow<State> {
        return state.asStateFlow()
    }

    /**
     * Both values are stored before update runs, so update reads the ones just passed in.
     */
    fun init(item: PainReliefActionRelation?, migraineClientId: String?) = launch {
        this@ReliefDetailsViewModel.migraineClientId = migraineClientId
        this@ReliefDetailsViewModel.currentRelief = item
        update()
    }

    /**
     * Deletes every entry for this migraine and relief, then signals the view; State keeps its old
     * content because no update follows.
     */
    fun unselectRelief() = launch {
        val migraineClientId = migraineClientId ?: return@launch
        val reliefClientId = currentRelief?.clientId ?: return@launch

        reliefDetailsRepository.deleteLogs(migraineClientId, reliefClientId)
        eventChannel.send(ViewEvent.ClearRelief)
    }

    /**
     * Reloads after the repository call so State reflects the change.
     */
    fun stopTimer(entryId: String) = launch {
        reliefDetailsRepository.stopTimer(entryId)
        update()
    }

    fun deleteEntry(entryId: String) = launch {
        reliefDetailsRepository.deleteLog(entryId)
        update()
    }

    fun onReliefEntryDialogDismissed() = launch {
        update()
    }

    sealed class ViewEvent {
        object ClearRelief : ViewEvent()
    }

    data class State(
        val reliefName: String = "",
        val reliefDetails: String = "",
        val reliefIconUrl: String? = null,
        val reliefIconDrawable: Drawable? = null,
        val reliefs: List<ReliefEntryLog> = emptyList()
    ) {
        /**
         * Computed once per instance; every copy in update creates a new State, so this stays in
         * step with reliefIconUrl.
         */
        val hasReliefIconUrl: Boolean = reliefIconUrl != null
    }
}
