/*
 * Mutable result holder; either field stays null when that data was not fetched.
 */
package com.garbenor.service.migraine

import services.common.Weather
import services.migraine.pressure.PressureModel

class WeatherAndPressure {
    var weather: Weather? = null
    var pressure: PressureModel? = null
}
