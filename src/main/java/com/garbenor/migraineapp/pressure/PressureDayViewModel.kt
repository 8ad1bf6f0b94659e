/*
 * Pressure form of WeatherDayViewModel, with companion factories for a day in three states:
 * hidden, shown as available, and shown as unavailable. None of the factories sets a variation
 * type or an hourly map.
 */
package com.garbenor.migraineapp.pressure

import com.garbenor.migraineapp.weather.WeatherDayViewModel
import java.util.Calendar
import services.common.Pressure
import services.migraine.pressure.PressureVariationType

/**
 * Day cell for pressure; the hourly map holds the day's Pressure readings.
 */
class PressureDayViewModel(
    day: Calendar,
    isVisible: Boolean,
    isAvailable: Boolean,
    isShowCrown: Boolean,
    variationType: PressureVariationType?,
    dataHourMap: Map<Long, Pressure>?
) : WeatherDayViewModel<Pressure>(day, isVisible, isAvailable, isShowCrown, variationType, dataHourMap) {

    companion object {
        @JvmStatic
        fun invisibleData(day: Calendar): PressureDayViewModel =
            PressureDayViewModel(day, false, false, false, null, null)

        @JvmStatic
        fun partialData(day: Calendar, isShowCrown: Boolean): PressureDayViewModel =
            PressureDayViewModel(day, true, true, isShowCrown, null, null)

        @JvmStatic
        fun unavailableData(day: Calendar, isShowCrown: Boolean): PressureDayViewModel =
            PressureDayViewModel(day, true, false, isShowCrown, null, null)
    }
}
