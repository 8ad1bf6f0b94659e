/*
 * Specializes the generic weather day model to hourly Double readings and offers named factories
 * for days that have no real hourly data. Each factory leaves the variation type and hourly map
 * null and differs only in the visibility and availability flags it passes. The @JvmStatic
 * wrappers expose the same three cases to Java callers as static methods.
 */
package com.garbenor.migraineapp.weather

import java.util.Calendar
import services.migraine.pressure.PressureVariationType

class HumidityDayViewModel(
    day: Calendar,
    isVisible: Boolean,
    isAvailable: Boolean,
    isShowCrown: Boolean,
    variationType: PressureVariationType?,
    dataHourMap: Map<Long, Double>?
) : WeatherDayViewModel<Double>(day, isVisible, isAvailable, isShowCrown, variationType, dataHourMap) {

    // static factory pattern
    companion object {
        private const val serialVersionUID = -3155143426304801868L

        @JvmStatic
        fun invisibleData(calendar: Calendar): HumidityDayViewModel {
            return createInvisible(calendar)
        }

        @JvmStatic
        fun partialData(calendar: Calendar, isShowCrown: Boolean): HumidityDayViewModel {
            return createPartial(calendar, isShowCrown)
        }

        @JvmStatic
        fun unavailableData(calendar: Calendar, isShowCrown: Boolean): HumidityDayViewModel {
            return createUnavailable(calendar, isShowCrown)
        }

        fun createInvisible(day: Calendar): HumidityDayViewModel {
            // Hidden and unavailable, with the crown forced off whatever the caller wants.
            return HumidityDayViewModel(day, false, false, false, null, null)
        }

        fun createPartial(day: Calendar, isShowCrown: Boolean): HumidityDayViewModel {
            // Available with a null variation type makes isPartiallyAvailable in the base class
            // return true.
            return HumidityDayViewModel(day, true, true, isShowCrown, null, null)
        }

        fun createUnavailable(day: Calendar, isShowCrown: Boolean): HumidityDayViewModel {
            // Visible but not available, so isPartiallyAvailable returns false.
            return HumidityDayViewModel(day, true, false, isShowCrown, null, null)
        }
    }
}
