/*
 * Fills the card's day slots, giving each slot a bare WeatherDayHolder and the day at the same
 * index of the view model's day list.
 */
package com.garbenor.migraineapp.pressure

import android.content.Context
import android.view.View
import app.weather.humidity.WeatherDayHolder
import app.weather.humidity.WeatherForecastHolder
import app.weather.humidity.WeatherForecastViewModel
import com.garbenor.migraineapp.weather.WeatherDayViewModel

/**
 * Seven-day pressure card; each slot is a plain WeatherDayHolder.
 */
class PressureCardView(context: Context, view: View) : WeatherForecastHolder(context, view) {

    override fun createDayHolder(context: Context, view: View): WeatherDayHolder {
        // An empty anonymous subclass, so every slot keeps the base holder's behaviour unchanged.
        return object : WeatherDayHolder(context, view) {}
    }

    override fun getDayViewModel(viewModel: WeatherForecastViewModel, index: Int): WeatherDayViewModel<*>? {
        // There is no bounds check: an index past the list throws, and a null entry is returned as
        // null for that slot.
        return viewModel.getDays()[index]
    }
}
