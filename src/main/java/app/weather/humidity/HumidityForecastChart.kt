/*
 * Fills BaseWeatherForecastFragment's hooks with humidity data, formatting, resources, cards and
 * chart markers, and draws the humidity line charts. When days load, hourly values from the first
 * two days are coloured by each day's variation type and plotted in the first chart. If the second
 * chart is visible, up to seven days go into it the same way. populateChart replaces a chart's
 * first dataset, sets a clamped Y range and scrolls to the first future hour.
 */
package app.weather.humidity

import android.content.Context
import android.graphics.Color
import android.view.View
import app.dialogs.BaseWeatherForecastFragment
import app.resources.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.garbenor.migraineapp.pressure.DayVariationHelper
import com.garbenor.migraineapp.pressure.ForecastCtaType
import com.garbenor.migraineapp.view.widget.HumidityChartMarkerView
import com.garbenor.migraineapp.weather.HumidityDayViewModel
import kotlin.math.roundToLong
import org.apache.commons.collections4.map.HashedMap
import services.common.MeasurementSystem
import services.migraine.pressure.PressureVariationType

class HumidityForecastChart :
        BaseWeatherForecastFragment<HumidityDayViewModel, HumidityForecastCard, HumidityDayCardHelper, HumidityChartMarkerView>(),
        View.OnClickListener {

    companion object {}

    /**
     * Uses the same seven-day source as the primary card.
     */
    override fun getWeatherDays(): List<HumidityDayViewModel> {
        return DayVariationHelper.existingSevenDayHumidityVariation()
    }

    /**
     * Rounds to the nearest whole number before adding the unit, so 63.5 shows as 64.
     */
    override fun formatMeasurement(measurementValue: Float, measurementSystem: MeasurementSystem): String {
        return measurementValue.roundToLong().toString() + getString(R.string.humidity_unit)
    }

    override fun getHeaderImageResId(): Int {
        return R.drawable.humidity_2
    }

    override fun getLinkTrackingName(): String {
        return "humidity-detail-screen-click-learn-more-NONSUBSCRIBER"
    }

    override fun getLearnMoreUrl(): String {
        return getString(R.string.humidity_link)
    }

    override fun getChartIdSuffix(): String? {
        return "humidity"
    }

    override fun onWeatherDaysLoaded(weatherDayViewModels: List<HumidityDayViewModel>) {
        // Keys are hour timestamps; if two days share a key, putAll keeps the later day's value.
        val data = LinkedHashMap<Long, HumidityWrapper>()
        // At most two days are read, and fewer when the list is shorter.
        for (i in 0..1) {
            if (i >= weatherDayViewModels.size) break
            val hourMap = weatherDayViewModels[i].dataHourMap
            val type = weatherDayViewModels[i].variationType
            // The colour stays grey when the fragment has no context; otherwise it comes from the
            // day's variation type, and a null type maps to the no-variation colour.
            var color = Color.GRAY
            val colorIntRes = when (type) {
                PressureVariationType.PRESSURE_VARIATION_LOW -> R.color.humidityLowStrengthColor
                PressureVariationType.PRESSURE_VARIATION_MODERATE -> R.color.humidityMediumStrengthColor
                PressureVariationType.PRESSURE_VARIATION_STRONG -> R.color.humidityHighStrengthColor
                null -> R.color.humidityNoVariationColor
            }
            context?.let { color = it.getColor(colorIntRes) }
            // A day without an hour map adds no points.
            if (hourMap != null) {
                val hoursHumidity = hourMap.mapValues { HumidityWrapper(it.value, color) }
                data.putAll(hoursHumidity)
            }
        }
        populateChart(data, binding.firstChart)
        // The seven-day chart is only filled while visible, and sevenDayMarker must be non-null
        // here or the !! throws.
        if (binding.secondChart.visibility == View.VISIBLE) {
            configureAxes(binding.secondChart, dayNameFormatter, 8)
            (sevenDayMarker!! as HumidityChartMarkerView).initViews()
            // An unordered map is enough here, because populateChart sorts the keys itself.
            val sevenDayData = HashedMap<Long, HumidityWrapper>()
            for (i in 0..6) {
                if (i >= weatherDayViewModels.size) break
                val hourMap = weatherDayViewModels[i].dataHourMap
                val type = weatherDayViewModels[i].variationType
                var color = Color.GRAY
                val colorIntRes = when (type) {
                    PressureVariationType.PRESSURE_VARIATION_LOW -> R.color.humidityLowStrengthColor
                    PressureVariationType.PRESSURE_VARIATION_MODERATE -> R.color.humidityMediumStrengthColor
                    PressureVariationType.PRESSURE_VARIATION_STRONG -> R.color.humidityHighStrengthColor
                    null -> R.color.humidityNoVariationColor
                }
                context?.let { color = it.getColor(colorIntRes) }
                if (hourMap != null) {
                    val hoursHumidity = hourMap.mapValues { HumidityWrapper(it.value, color) }
                    sevenDayData.putAll(hoursHumidity)
                }
            }
            populateChart(sevenDayData, binding.secondChart)
        }
    }

    /**
     * The primary card shows seven days and the secondary card two.
     */
    override fun createPrimaryCard(title: String, ctaType: ForecastCtaType): HumidityForecastCard {
        return HumidityForecastCard(title, DayVariationHelper.existingSevenDayHumidityVariation(), ctaType)
    }

    override fun createSecondaryCard(title: String, ctaType: ForecastCtaType): HumidityForecastCard {
        return HumidityForecastCard(title, DayVariationHelper.existingTwoDayHumidityVariation(), ctaType)
    }

    override fun createChartMarker(context: Context,
                                   xAxisValueFormatter: ValueFormatter,
                                   yAxisValueFormatter: ValueFormatter
    ): HumidityChartMarkerView {
        return HumidityChartMarkerView(context, xAxisValueFormatter, yAxisValueFormatter)
    }

    override fun createCardHelper(context: Context, view: View): HumidityDayCardHelper {
        return HumidityDayCardHelper(context, view)
    }

    /**
     * Expects the chart to already hold data with at least one dataset; the dataset at index 0 is
     * removed and rebuilt.
     */
    private fun populateChart(data: MutableMap<Long, HumidityWrapper>, lineChart: LineChart) {
        val dataSets = lineChart.data
        dataSets.removeDataSet(0)

        // Only hours with non-null humidity are kept, sorted ascending, so entry x index i matches
        // timestamps[i] and listOfColor[i].
        timestamps = ArrayList(data.filterValues { it.humidity != null }.keys)
        timestamps.sort()

        // Colours are listed in sorted timestamp order, one per hour with humidity.
        val listOfColor = ArrayList<Int>()
        timestamps.forEach { timestamp ->
            val weatherHourWrapper = data[timestamp]
            listOfColor.add(weatherHourWrapper?.color ?: Color.GRAY)
        }

        // The coloured dataset is added, then emptied, so that its points can be appended through
        // dataSets at index 0.
        val dataSet = createColoredDataSet(listOfColor)
        dataSets.addDataSet(dataSet)
        dataSet.clear()

        // With no points, the spread is negative infinity, so delta is infinite and the clamps
        // below give an axis of 0 to 100.
        var yMin = Double.MAX_VALUE
        var yMax = -Double.MAX_VALUE

        var indexOfFirstUnknownPressure = 0f
        timestamps.forEach { timestamp ->
            val weatherHourWrapper = data[timestamp]
            val pressureInHg = weatherHourWrapper?.humidity
            if (pressureInHg != null) {
                // Humidity is stored as a fraction, so 0.63 is plotted as 63.
                val humidity = pressureInHg * 100
                dataSets.addEntry(Entry(dataSet.entryCount.toFloat(), humidity.toFloat()), 0)
                if (humidity < yMin) yMin = humidity
                if (humidity > yMax) yMax = humidity
            }
        }

        // A spread under 40 is padded evenly: 50..60 gives delta 30, so the axis becomes 35..75. A
        // wider spread is rounded outward to multiples of 10: 23..81 becomes 20..90.
        val axisStep = 10
        val defaultRange = 4 * axisStep
        val delta = defaultRange - (yMax - yMin)



        if (delta > 0) {
            val top = yMax + delta / 2
            val bottom = yMin - delta / 2
            yMin = bottom
            yMax = top
        } else {
            val r = axisStep.toDouble()
            yMin = Math.floor(yMin / r) * r
            yMax = Math.ceil(yMax / r) * r
        }

        // Clamped to 0..100, so padding cannot push the axis past the percent range.
        lineChart.axisLeft.axisMinimum = (if (yMin < 0) 0 else yMin).toFloat()
        lineChart.axisLeft.axisMaximum = (if (yMax > 100) 100 else yMax).toFloat()

        // Index of the first timestamp in the future
        for (i in 0 until timestamps.size) {
            // If no hour is in the future, the index stays 0 and the view opens on the first
            // point.
            if (timestamps[i] > System.currentTimeMillis()) {
                indexOfFirstUnknownPressure = i.toFloat()
                break
            }
        }

        dataSets.notifyDataChanged()
        lineChart.notifyDataSetChanged()
        lineChart.fitScreen()
        // After fitScreen, zooming by size / 12 leaves about 12 entries visible; for example, 48
        // hours give a factor of 4.
        lineChart.zoomToCenter(timestamps.size / 12f, 1f)
        // The first future hour sits half a step from the left edge and is highlighted, so the
        // marker shows it.
        lineChart.moveViewToX(indexOfFirstUnknownPressure - 0.5f)
        lineChart.highlightValue(indexOfFirstUnknownPressure, 0)
        // Keeps the visible Y range at least 3 units tall when zooming.
        lineChart.setVisibleYRangeMinimum(3f, YAxis.AxisDependency.LEFT)
    }

    /**
     * Humidity may be null. Such hours get neither a colour nor a point.
     */
    private data class HumidityWrapper(val humidity: Double?, val color: Int)

}
