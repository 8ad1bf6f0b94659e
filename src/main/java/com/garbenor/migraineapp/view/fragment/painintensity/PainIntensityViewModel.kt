/*
 * Holds the state of a screen that records a new pain intensity log for a migraine or edits an
 * existing one. init stores the relation id, the optional log id and the preset level, then update
 * reads the migraine's time bounds and either the stored log or new-entry defaults into the state
 * flow. The view changes the date and level through the two setters. Saving either copies the
 * loaded log or builds a new one, checks its time with the range formatter, and reports the result
 * as a one-off effect. init has to finish before saving, because the relation ids and savedLog are
 * set there.
 */
package com.garbenor.migraineapp.view.fragment.painintensity

import android.content.Context
import app.resources.R
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.healthlog.PainIntensityLog

internal class PainIntensityViewModel(
    private val context: Context,
    private val repository: PainIntensityLogRepository,
    private val migraineService: MigraineService
) : BaseViewModel() {

    private val stateFlow = MutableStateFlow(State())
    /**
     * Conflated, so only the newest unreceived effect is kept and a later send replaces one the
     * view has not collected yet.
     */
    private val effectChannel = Channel<ViewEffect>(capacity = Channel.CONFLATED)

    private var relationClientId: String? = null
    /**
     * Stays 0 until update finds the migraine, and createLog copies it into relationServerId.
     */
    private var migraineServerId: Long = 0

    private var intensityId: String? = null
    private var intensityLevel: Int? = null

    /**
     * Non-null only after a successful load in edit mode, and it decides whether saving copies an
     * existing log or creates a new one.
     */
    private var savedLog: PainIntensityLog? = null

    val state: StateFlow<State> get() = stateFlow.asStateFlow()
    val effect: ReceiveChannel<ViewEffect> get() = effectChannel

    fun init(relationClientId: String?, intensityId: String?, intensityLevel: Int?) =
        launch {
            this@PainIntensityViewModel.relationClientId = relationClientId
            this@PainIntensityViewModel.intensityId = intensityId
            this@PainIntensityViewModel.intensityLevel = intensityLevel

            update()
        }

    fun setDateTime(dateTime: Date) = stateFlow.update { it.copy(dateTime = dateTime) }

    fun setIntensityLevel(intensityLevel: Int) =
        stateFlow.update { it.copy(intensityLevel = intensityLevel) }

    fun onSaveButtonClicked() = launch {
        val currentState = state.value
        // A copy keeps the loaded log's clientId and other fields, so the repository gets the same
        // identity back; a new log gets a random UUID.
        val log = savedLog.let {
            if (it == null) createLog(currentState.dateTime, currentState.intensityLevel)
            else it.copy(dateTime = currentState.dateTime, intensity = currentState.intensityLevel)
        }

        // A non-null message stops the save, and the message is sent to the view instead.
        val errorMessage = MedicationSummaryFormatter.getTimeRangeWarning(
            log,
            context,
            currentState.minDate,
            currentState.maxDate
        )

        if (errorMessage != null) {
            effectChannel.send(ViewEffect.ShowError(errorMessage))
        } else {
            repository.saveLog(log)
            effectChannel.send(ViewEffect.LogSaved)
        }
    }

    fun deleteLog() = launch {
        // With no loaded log nothing is deleted, but LogDeleted is still sent.
        savedLog?.clientId?.let { repository.deleteLog(it) }
        effectChannel.send(ViewEffect.LogDeleted)
    }

    private suspend fun update() {
        relationClientId?.let { relationClientId ->
            migraineService.getMigraineByClientId(relationClientId)?.let { migraine ->
                migraineServerId = migraine.serverId

                // Skip is offered only while the migraine has no logs.
                val logs = repository.getLogs(migraine.clientId)
                // An ongoing migraine defaults to now, a finished one to its start
                val dateTime =
                    if (migraine.endTime == null) Date() else migraine.startTime!!
                // Both bounds go into the state as epoch milliseconds; maxDate is null while the
                // migraine has no end time.
                val minDate = migraine.startTime
                val maxDate = migraine.endTime

                stateFlow.update {
                    it.copy(
                        dateTime = dateTime,
                        minDate = minDate?.time,
                        maxDate = maxDate?.time,
                        isSkipAvailable = logs.isEmpty()
                    )
                }
            }
        }
        // Runs after the migraine block, so in edit mode the log's own dateTime replaces the
        // default chosen above.
        intensityId.let { id ->
            if (id == null) {
                val title = context.getString(R.string.newPainIntensityTitle)

                stateFlow.update {
                    // A missing preset level becomes -1, which hasIntensityLevel reads as no level
                    // chosen.
                    it.copy(
                        title = title,
                        isEditMode = false,
                        intensityLevel = intensityLevel ?: -1
                    )
                }
            } else {
                // If no log has this id, savedLog stays null, the title stays empty, and a later
                // save creates a new log.
                savedLog = repository.getLog(id)

                savedLog?.let { log ->
                    val title = context.getString(R.string.editPainIntensityTitle)

                    stateFlow.update {
                        it.copy(
                            title = title,
                            isEditMode = true,
                            intensityLevel = log.intensity,
                            dateTime = log.dateTime
                        )
                    }
                }
            }
        }
    }

    /**
     * relationType is always "MIGRAINE", and the relation ids come from the fields set in init and
     * update.
     */
    private fun createLog(dateTime: Date, intensityLevel: Int) =
        PainIntensityLog(
            clientId = UUID.randomUUID().toString(),
            dateTime = dateTime,
            intensity = intensityLevel,
            relationClientId = relationClientId,
            relationServerId = migraineServerId,
            relationType = "MIGRAINE",
            creationTime = Date()
        )

    data class State(
        val title: String = "",
        val isEditMode: Boolean = false,
        val intensityLevel: Int = -1,
        val dateTime: Date = Date(),
        val minDate: Long? = null,
        val maxDate: Long? = null,
        val isSkipAvailable: Boolean = false
    ) {
        // -1 is the default and the marker for no level, so any other value, including 0, counts
        // as set.
        val hasIntensityLevel: Boolean get() = intensityLevel != -1
    }

    sealed class ViewEffect {
        object LogDeleted : ViewEffect()
        object LogSaved : ViewEffect()
        data class ShowError(val message: String) : ViewEffect()
    }
}
