/*
 * Holds the display state for one calendar day of weather data, with optional readings keyed by
 * hour, and derives a day-of-month label and a weekday title from the stored Calendar; instances
 * are Serializable.
 */
package com.garbenor.migraineapp.weather

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import services.migraine.pressure.PressureVariationType

open class WeatherDayViewModel<T>(
    val day: Calendar,
    val isVisible: Boolean,
    val isAvailable: Boolean,
    var isShowCrown: Boolean,
    val variationType: PressureVariationType?,
    val dataHourMap: Map<Long, T>?
) : Serializable {

    fun isPartiallyAvailable(): Boolean {
        // Partial means data is available but no variation type was set, the case built by
        // createPartial.
        return isAvailable && variationType == null
    }

    fun getDayNumber(): String {
        // DAY_OF_MONTH starts at 1, so the fifth of a month gives "5".
        return day[Calendar.DAY_OF_MONTH].toString() + ""
    }

    fun getDayTitle(): String {
        // A new formatter is built on each call, using the default locale.
        return SimpleDateFormat("EEEEE", Locale.getDefault()).format(day.time)
    }

    companion object {
        private const val serialVersionUID = -7345585366663417444L
    }
}
