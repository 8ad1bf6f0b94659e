/*
 * Humidity variant of WeatherForecastHolder: each day slot is built as a HumidityDayView, and slot
 * index picks the same-index entry of the view model's days list.
 */
package app.weather.humidity

import android.content.Context
import android.view.View
import com.garbenor.migraineapp.weather.WeatherDayViewModel

/**
 * Seven-day humidity card; each slot is a HumidityDayView.
 */
class HumidityDayCardHelper(context: Context, view: View) : WeatherForecastHolder(context, view) {

    override fun createDayHolder(context: Context, view: View): WeatherDayHolder {
        return HumidityDayView(context, view)
    }

    override fun getDayViewModel(viewModel: WeatherForecastViewModel, index: Int): WeatherDayViewModel<*>? {
        // An index past the end of the list throws IndexOutOfBoundsException; a null entry is
        // returned as is.
        return viewModel.getDays()[index]
    }
}
