/*
 * Fetches pressure readings for the hours before a given time and reduces them to a PressureModel
 * that is handed to a listener. fetchPast24HourPressure starts a coroutine on the main dispatcher.
 * fetchPressureData does the service and settings reads on the IO dispatcher, then
 * buildPressureModel finds the extremes, spread and direction, and classifyVariation grades the
 * spread. The callback gets either a model or null, and null covers missing data, too few
 * readings, or any thrown exception.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import com.garbenor.migraineapp.R
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.Coordinate
import services.common.MeasurementSystem
import services.common.Pressure
import services.migraine.pressure.PressureModel
import services.migraine.pressure.PressureVariationDirection
import services.migraine.pressure.PressureVariationType
import java.util.ArrayList
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

object PressureUtil : CoroutineScope {
    private const val MODERATE_THRESHOLD = 6f
    private const val STRONG_THRESHOLD = 10f

    @JvmStatic
    fun fetchPast24HourPressure(
        context: Context,
        coordinate: Coordinate,
        date: Date?,
        callback: PressureResultListener?
    ) {
        // Because coroutineContext is Dispatchers.Main, onResult runs on the main thread in both
        // the success and failure branches.
        launch {
            try {
                // Exceptions from the IO block reach the catch below, for example date!! on a null
                // date or an unrecognised unit setting.
                callback?.onResult(fetchPressureData(coordinate, date))
            } catch (e: Exception) {
                // Log the exception or report it
                ErrorHandler.handleError(
                    context, e, false, context.getString(R.string.pressureFetchError)
                )
                // In case of failure, pass null to the callback
                callback?.onResult(null)
            }
        }
    }

    private suspend fun fetchPressureData(coordinate: Coordinate, date: Date?): PressureModel? =
        withContext(Dispatchers.IO) {
            // Requests readings from DateTimeUtils.addHours(date, -25) up to date, and date must
            // be non-null here.
            val pressureData: MutableMap<Long, Pressure>? =
                MigraineServiceFactory.migraineService.pressureForecast(
                    coordinate, DateTimeUtils.addHours(date!!, -25), date
                )
            // Null or empty data returns null quietly, and no error is reported.
            if (pressureData.isNullOrEmpty()) {
                return@withContext null
            }
            val measurementSystem = SettingsRepositoryFactory.instance.getString(
                "UNIT_OF_MEASUREMENT",
                MeasurementSystem.METRIC.toString()
            )
            // valueOf throws unless the stored setting exactly matches a MeasurementSystem
            // constant name, which sends the call to the error path.
            val model = buildPressureModel(pressureData, MeasurementSystem.valueOf(measurementSystem!!))
            model?.eventStartTimeHour = date
            return@withContext model
        }

    private fun buildPressureModel(data: MutableMap<Long, Pressure>, measurementSystem: MeasurementSystem): PressureModel? {
        // Fewer than 12 readings also give the listener null without an error report.
        if (data.size < 12) {
            return null
        }
        var minVal: Float = Float.MAX_VALUE
        var maxVal: Float = Float.MIN_VALUE
        var minValTime: Long = 0
        var maxValTime: Long = 0
        // Only the first 25 keys in the map's iteration order are examined, and dataPoints reports
        // this count, not the map size.
        val keyList = ArrayList(data.keys).subList(0, min(data.keys.size, 25))
        for (key in keyList) {
            val value = data[key]
            val convertedValue = value!!.convertTo(measurementSystem).value.toFloat()
            if (convertedValue < minVal) {
                minValTime = key
                minVal = convertedValue
            }
            if (convertedValue > maxVal) {
                maxValTime = key
                maxVal = convertedValue
            }
        }
        val variation = maxVal - minVal
        val pressureModel = PressureModel()
        pressureModel.apply {
            dataPoints = keyList.size
            maxValue = maxVal
            minValue = minVal
            this.measurementSystem = measurementSystem
            this.variation = variation
            // Direction compares when the extremes occurred. A minimum at key 100 and a maximum at
            // key 200 gives increasing. If every reading is equal and positive, the first key sets
            // both times, and the tie falls to decreasing.
            variationDirection = if (maxValTime > minValTime) {
                PressureVariationDirection.PRESSURE_VARIATION_INCREASING
            } else {
                PressureVariationDirection.PRESSURE_VARIATION_DECREASING
            }
            variationType = classifyVariation(variation, measurementSystem)
        }
        return pressureModel
    }

    /**
     * Classifies the variation into one of the three types.
     */
    private fun classifyVariation(
        variation: Float,
        measurementSystem: MeasurementSystem
    ): PressureVariationType {
        // Grading is done in metric: the spread is converted first, so a metric spread of 7 grades
        // moderate and 10 or more grades strong.
        val variationInMetric = Pressure(variation.toDouble(), measurementSystem)
            .convertTo(MeasurementSystem.METRIC).value.toFloat()
        return when {
            variationInMetric >= STRONG_THRESHOLD -> PressureVariationType.PRESSURE_VARIATION_STRONG
            variationInMetric >= MODERATE_THRESHOLD -> PressureVariationType.PRESSURE_VARIATION_MODERATE
            else -> PressureVariationType.PRESSURE_VARIATION_LOW
        }
    }

    /**
     * No Job is attached, so coroutines launched here are not tied to any screen's lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
