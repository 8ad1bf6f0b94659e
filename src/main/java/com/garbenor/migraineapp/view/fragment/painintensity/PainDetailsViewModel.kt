/*
 * Loads the pain intensity logs and the migraine event for one client id and publishes them as a
 * state flow, with a separate effect channel for closing the screen. init stores the id and then
 * loads. Later triggers, such as a dismissed dialog or a deletion, go through the same update
 * path. That path re-reads both sources instead of patching state in place.
 */
package com.garbenor.migraineapp.view.fragment.painintensity

import android.content.Context
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import services.migraine.healthlog.PainIntensityLog

class PainDetailsViewModel(
    private val context: Context,
    private val repository: PainIntensityLogRepository,
    private val migraineService: MigraineService
) : BaseViewModel() {

    private val state = MutableStateFlow(State())

    /**
     * CONFLATED keeps only the latest unread effect, so sending CloseScreen never suspends the
     * update.
     */
    private val effects = Channel<ViewEffect>(Channel.CONFLATED)

    private var migraineClientId: String? = null

    sealed class ViewEffect {
        object CloseScreen : ViewEffect()
    }

    data class State(
        val intensities: List<PainIntensityLog> = emptyList(),
        val startTime: Date = Date(),
        val endTime: Date? = null
    ) {
        /**
         * A null endTime also results when no migraine event was found.
         */
        val isOngoing get() = endTime == null
    }

    fun getState(): StateFlow<State> = state.asStateFlow()

    fun getEffects(): ReceiveChannel<ViewEffect> = effects

    fun getMaxIntensity(): Int {
        // Gives -1 when there are no logs; intensities 3, 7, 5 give 7.
        return state.value.intensities.maxByOrNull { it.intensity }?.intensity ?: -1
    }

    private suspend fun update() {
        // With no stored id, as before init or after init(null), nothing loads.
        val clientId = migraineClientId ?: return
        val event = migraineService.getMigraineByClientId(clientId)
        val intensities = repository.getLogs(clientId)

        // The screen is asked to close, yet the empty list is still written to state below.
        if (intensities.isEmpty()) effects.send(ViewEffect.CloseScreen)

        state.update { state ->
            state.copy(
                intensities = intensities,
                startTime = event?.startTime ?: intensities.minByOrNull { it.dateTime }?.dateTime ?: state.startTime,
                endTime = event?.endTime
            )
        }
    }

    fun init(migraineClientId: String?) = launch {
        this@PainDetailsViewModel.migraineClientId = migraineClientId
        update()
    }

    fun onSymptomIntensityDialogDismissed() = launch {
        update()
    }

    fun deleteIntensity(intensityId: String) = launch {
        repository.deleteLog(intensityId)
        // Reloading after deletion lets removing the last log trigger CloseScreen.
        update()
    }
}
