package com.garbenor.migraineapp.view.activity.dailyrecord

import android.content.Context
import android.location.Geocoder
import android.text.format.DateFormat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbenor.migraineapp.R
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.migraine.MigraineService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The header of the sleep screen: today's day, date, month and time, a greeting for the time of
 * day, and, once location permission is granted, the name of the place the user is in.
 */
class DailyRecordHeaderViewModel(
    private val context: Context,
    private val migraineService: MigraineService,
    private val locationSource: LocationSource,
) : ViewModel() {

    data class State(
        val dayOfWeek: String = "",
        val date: String = "",
        val monthAndYear: String = "",
        val time: String = "",
        val greeting: String = "",
        val location: String? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> get() = mutableState.asStateFlow()

    private var timeJob: Job? = null

    /**
     * Refreshes the time fields now and then at each new minute, until the view model is cleared
     * or this is called again.
     */
    fun startTimeUpdates() {
        timeJob?.cancel()
        timeJob = viewModelScope.launch {
            while (isActive) {
                val now = Calendar.getInstance()
                updateTime(now)
                delay(60_000L - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND))
            }
        }
    }

    private fun updateTime(now: Calendar) {
        val locale = Locale.getDefault()
        val timePattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        val hour = now.get(Calendar.HOUR_OF_DAY)
        val greeting = context.getString(
            when (hour) {
                in 5..11 -> R.string.greeting_morning
                in 12..17 -> R.string.greeting_afternoon
                else -> R.string.greeting_evening
            }
        )
        mutableState.update {
            it.copy(
                dayOfWeek = SimpleDateFormat("EEEE", locale).format(now.time),
                date = SimpleDateFormat("d", locale).format(now.time),
                monthAndYear = SimpleDateFormat("MMMM yyyy", locale).format(now.time),
                time = SimpleDateFormat(timePattern, locale).format(now.time),
                greeting = greeting,
            )
        }
    }

    /**
     * With either location permission granted, the current place is looked up and shown; a
     * refusal, or a place that cannot be found, leaves the location hidden.
     */
    fun onPermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.values.none { it }) return
        viewModelScope.launch(Dispatchers.IO) {
            val place = try {
                val coordinate = locationSource.lastLocation2 ?: return@launch
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.getDefault())
                    .getFromLocation(coordinate.latitude, coordinate.longitude, 1)
                    ?.firstOrNull()
                    ?.let { it.locality ?: it.adminArea ?: it.countryName }
            } catch (e: Exception) {
                null
            }
            mutableState.update { it.copy(location = place) }
        }
    }
}
