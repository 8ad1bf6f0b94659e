/*
 * Backs a screen that adds or edits one intensity reading for a symptom tied to a migraine.
 * initialize stores the symptom, the migraine's client id and an optional log id. It then loads
 * the migraine to set the default time and the allowed date range, and loads the existing log when
 * an id is given. setDateTime and setIntensity feed edits into one state flow. onSaveClicked and
 * deleteLog write through the repository and report the outcome as one-shot effects on a channel.
 */
package com.garbenor.migraineapp.view.fragment.symptomvariation

import android.content.Context
import resources.R
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import services.migraine.Symptom
import services.migraine.healthlog.SymptomVariationLog

class SymptomIntensityViewModel(
    private val context: Context,
    private val symptomDetailsRepository: SymptomVariationLogRepository,
    private val migraineService: MigraineService
) : BaseViewModel() {
    data class ViewState(
        val title: String = "",
        val isEditMode: Boolean = false,
        val intensityLevel: Int = -1,
        val dateTime: Date = Date(),
        val minDate: Long? = null,
        val maxDate: Long? = null
    ) {
        /**
         * -1 means no intensity has been chosen yet; any other value, 0 included, counts as set.
         */
        val hasIntensity = intensityLevel != -1
    }

    sealed class Effect {
        object DeleteFinished : Effect()
        object SaveFinished : Effect()
        data class ShowError(val message: String) : Effect()
    }

    private val _state = MutableStateFlow(ViewState())
    val state: StateFlow<ViewState>
        get() = _state.asStateFlow()
    /**
     * Conflated, so send never suspends and an effect not yet received is replaced by the newer
     * one; a collector sees only the latest.
     */
    private val _events = Channel<Effect>(Channel.CONFLATED)
    val events: ReceiveChannel<Effect>
        get() = _events

    private var symptom: Symptom? = null
    private var relationClientId: String? = null
    /**
     * Stays 0 unless a related migraine is found, and is copied into each newly created log.
     */
    private var serverId: Long = 0
    private var intensityId: String? = null
    private var variationLog: SymptomVariationLog? = null

    /**
     * Runs in a coroutine, so the state is filled in after this call returns, not during it.
     */
    fun initialize(symptom: Symptom?, relationClientId: String?, intensityId: String?) = launch {
        this@SymptomIntensityViewModel.relationClientId = relationClientId
        this@SymptomIntensityViewModel.symptom = symptom
        this@SymptomIntensityViewModel.intensityId = intensityId
        refreshState()
    }

    /**
     * The migraine step runs first so that, in edit mode, the stored log's time then overrides the
     * default time while the range limits stay from the migraine. If a log id is given but no log
     * is found, the title and edit mode keep their defaults.
     */
    private suspend fun refreshState() {
        relationClientId?.let { relationClientId ->
            migraineService.getMigraineByClientId(relationClientId)?.let { relatedMigraine ->
                serverId = relatedMigraine.getServerId()
                // An ongoing migraine defaults to now, a finished one to its start time
                val dateTime = if (relatedMigraine.endTime == null) {
                    Date()
                } else {
                    relatedMigraine.startTime!!
                }
                _state.update {
                    it.copy(
                        dateTime = dateTime,
                        minDate = relatedMigraine.startTime?.time,
                        maxDate = relatedMigraine.endTime?.time
                    )
                }
            }
        }

        if (intensityId == null) {
            _state.update {
                it.copy(
                    title = context.getString(R.string.new_intensity_title),
                    isEditMode = false
                )
            }

        } else {
            variationLog = symptomDetailsRepository.getLog(requireNotNull(intensityId))
            variationLog?.let { currentVariationLog ->
                _state.update {
                    it.copy(
                        title = context.getString(R.string.edit_intensity_title),
                        isEditMode = true,
                        intensityLevel = currentVariationLog.intensityLevel,
                        dateTime = currentVariationLog.dateTime
                    )
                }
            }
        }
    }

    fun setDateTime(dateTime: Date) {
        _state.update { it.copy(dateTime = dateTime) }
    }

    fun setIntensity(intensity: Int) {
        _state.update { it.copy(intensityLevel = intensity) }
    }

    fun deleteLog() = launch {
        // With no loaded log nothing is deleted, yet DeleteFinished is still sent.
        variationLog?.clientId?.let { clientId ->
            symptomDetailsRepository.deleteLog(clientId)
        }
        _events.send(Effect.DeleteFinished)
    }

    fun onSaveClicked() = launch {
        val log = if (variationLog == null) {
            createLog(_state.value.dateTime, _state.value.intensityLevel)
        } else {
            // Copies the loaded log so its client id and other fields are kept, and only the time
            // and level change.
            requireNotNull(variationLog).copy(
                dateTime = _state.value.dateTime,
                intensityLevel = _state.value.intensityLevel
            )
        }

        // A non-null warning cancels the save. It is sent as ShowError and no log is written.
        MedicationSummaryFormatter.getTimeRangeWarning(
            log,
            context,
            _state.value.minDate,
            _state.value.maxDate
        )?.let { errorMessage ->
            _events.send(Effect.ShowError(errorMessage))
            return@launch
        }

        symptomDetailsRepository.saveLog(log)
        _events.send(Effect.SaveFinished)
    }

    /**
     * The new log gets a random UUID string, the picked time and level, the stored symptom, the
     * migraine client id and server id, and the current time. requireNotNull throws if initialize
     * was given no symptom.
     */
    private fun createLog(dateTime: Date, intensityLevel: Int) =
        SymptomVariationLog(
            UUID.randomUUID().toString(),
            dateTime,
            requireNotNull(symptom),
            intensityLevel,
            relationClientId,
            serverId,
            "MIGRAINE",
            Date()
        )
}
