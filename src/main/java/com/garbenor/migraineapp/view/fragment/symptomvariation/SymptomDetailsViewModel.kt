/*
 * Backs a screen that shows one symptom's intensity logs within one migraine. init stores the
 * migraine and symptom ids. Each later action (deleting a log, dismissing the intensity dialog)
 * reruns update, which reloads the logs and the migraine and rebuilds UiState in one step. Logs
 * from the previous load are kept by clientId, so each reload can choose which item to target and
 * whether to scroll. When no logs remain, or the symptom is unselected, a ClearSelection event is
 * sent on a conflated channel instead.
 */
package com.garbenor.migraineapp.view.fragment.symptomvariation

import android.content.Context
import android.graphics.drawable.Drawable
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.LetterIconFactory
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import services.migraine.healthlog.SymptomVariationLog
import services.migraine.migrainerel.SymptomRelation

class SymptomDetailsViewModel(
	private val context: Context,
	private val symptomDetailsRepository: SymptomVariationLogRepository,
	private val migraineService: MigraineService
) : BaseViewModel() {
	private val _state: MutableStateFlow<UiState> = MutableStateFlow(UiState())
	val state: StateFlow<UiState> = _state.asStateFlow()
	/**
	 * Conflated: if the collector has not yet read an event, a newer send replaces it instead of
	 * suspending.
	 */
	private val _channel: Channel<UiEvent> = Channel(Channel.CONFLATED)
	val channel: ReceiveChannel<UiEvent>
		get() = _channel

	private var migraineClientId: String? = null
	private var selectedRelation: SymptomRelation? = null
	/**
	 * Holds the logs from the last non-empty load, keyed by clientId; it stays empty until a load
	 * finds logs.
	 */
	private var previousLogs: Map<String, SymptomVariationLog> = emptyMap()

	fun init(item: SymptomRelation?, migraineClientId: String?) = launch {
		this@SymptomDetailsViewModel.migraineClientId = migraineClientId
		selectedRelation = item

		update()
	}

	/**
	 * Does nothing until init has set both ids. An empty result sends ClearSelection and leaves
	 * the state and previousLogs unchanged.
	 */
	private suspend fun update() {
		val clientId = migraineClientId ?: return
		val relation = selectedRelation ?: return
		val migraineEvent = migraineService.getMigraineByClientId(clientId)
		val logs = symptomDetailsRepository.getLogs(clientId, relation.getClientId())

		if (logs.isEmpty()) {
			_channel.send(UiEvent.ClearSelection)
			return
		}

		// If two logs share a clientId, toMap keeps the later one.
		val newPreviousLogs = logs.map { it.clientId to it }.toMap()
		// After the first load, target the first log that changed and scroll to it;
		// on the first load, target the newest log without scrolling
		val (newlyCreatedLog, shouldScroll) = if (previousLogs.isNotEmpty()) {
			// Example: previous {a, b} and now {a, b, c} gives c with scrolling; a load that only
			// removed logs finds no target, so targetScrollItemId becomes null.
			newPreviousLogs.values.firstOrNull {
				previousLogs[it.clientId] != it
			} to true
		} else {
			logs.maxByOrNull { it.dateTime } to false
		}
		previousLogs = newPreviousLogs

		var name = MedicationSummaryFormatter.localizedNpcName(relation)
		// The returned pair is read below as URL first and drawable second.
		val symptomIconUrl = LetterIconFactory.resolveIconAndUrl(context, relation)
		var symptomDesc = MedicationSummaryFormatter.getSymptomSummarizedInfo(context, logs.size) ?: ""

		// startTime falls back to the current time when the migraine lookup returns null.
		_state.update {
			it.copy(
				symptomName = name,
				details = symptomDesc,
				symptomIconUrl = symptomIconUrl.first,
				symptomIconDrawable = symptomIconUrl.second,
				intensities = logs,
				startTime = migraineEvent?.startTime ?: Date(),
				endTime = migraineEvent?.endTime,
				targetScrollItemId = newlyCreatedLog?.clientId,
				shouldScroll = shouldScroll
			)
		}
	}

	fun deleteIntensity(intensityId: String) = launch {
		symptomDetailsRepository.deleteLog(intensityId)
		update()
	}

	fun onSymptomIntensityDialogDismissed() = launch {
		update()
	}

	/**
	 * Removes every log of this symptom in this migraine, then asks the view to clear the
	 * selection. It skips silently if the ids were not set or the relation has no clientId.
	 */
	fun unselectSymptom() = launch {
		val clientId = migraineClientId ?: return@launch
		val relation = selectedRelation ?: return@launch
		val relationBeforeOverriding = relation.getClientId() ?: return@launch

		symptomDetailsRepository.deleteLogs(clientId, relationBeforeOverriding)
		_channel.send(UiEvent.ClearSelection)
	}

	sealed class UiEvent {
		object ClearSelection : UiEvent()
	}

	data class UiState(
		val symptomName: String = "",
		val details: String = "",
		val symptomIconUrl: String? = null,
		val symptomIconDrawable: Drawable? = null,
		val intensities: List<SymptomVariationLog> = emptyList(),
		val startTime: Date = Date(),
		val endTime: Date? = null,
		val targetScrollItemId: String? = null,
		val shouldScroll: Boolean = false
	) {
		/**
		 * Computed once, when the state object is created.
		 */
		val hasSymptomIcon = symptomIconUrl != null
	}
}
