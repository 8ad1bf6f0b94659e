/*
 * Humidity card that passes its title, nullable days and call-to-action type unchanged to
 * WeatherForecastViewModel.
 */
package app.weather.humidity

import com.garbenor.migraineapp.pressure.ForecastCtaType
import com.garbenor.migraineapp.weather.HumidityDayViewModel

class HumidityForecastCard(title: String?, days: List<HumidityDayViewModel?>, ctaType: ForecastCtaType) : WeatherForecastViewModel(title, days, ctaType)
