/*
 * Shows chart marker values followed by a unit label chosen from the saved measurement setting.
 * initViews reads the setting and stores the matching unit string in the inherited unit field, and
 * formatValue joins a value and a unit with one space.
 */
package com.garbenor.migraineapp.view.widget

import android.content.Context
import app.resources.R
import com.github.mikephil.charting.formatter.ValueFormatter
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import services.common.MeasurementSystem

class MeasurementMarkerView(context: Context?,
                            xAxisValueFormatter: ValueFormatter,
                            yAxisValueFormatter: ValueFormatter
) : BaseWeatherChartMarkerView(context, xAxisValueFormatter, yAxisValueFormatter) {

    override fun formatValue(value: String, unit: String): String {
        return String.format("%s %s", value, unit)
    }

    override fun initViews() {
        // Without a context no string resource can be read, so unit is left as it was.
        if (context == null) return
        val savedUnitOfMeasurement = SettingsRepositoryFactory.instance.getString("UNIT_OF_MEASUREMENT",
                MeasurementSystem.METRIC.toString())!!
        // valueOf throws IllegalArgumentException for a stored string that names no
        // MeasurementSystem constant; the default is METRIC's own name, so an unset preference
        // resolves to METRIC.
        val measurementSystem = MeasurementSystem.valueOf(savedUnitOfMeasurement)
        unit = if (measurementSystem == MeasurementSystem.METRIC)
            context.getString(R.string.metricUnit) else context.getString(R.string.imperialUnit)
    }
}
