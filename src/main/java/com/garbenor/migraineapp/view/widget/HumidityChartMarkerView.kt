package com.garbenor.migraineapp.view.widget

import android.content.Context
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Humidity values come from the chart's value formatter with their unit already appended.
 */
class HumidityChartMarkerView(context: Context?,
                              xAxisValueFormatter: ValueFormatter,
                              yAxisValueFormatter: ValueFormatter
) : BaseWeatherChartMarkerView(context, xAxisValueFormatter, yAxisValueFormatter) {

    override fun formatValue(value: String, unit: String?): String {
        return value
    }

    override fun initViews() {
        // No unit to load: it is part of the formatted value.
    }
}
