/*
 * Callback that receives the weather and pressure result once loading ends.
 */
package com.garbenor.service.migraine

interface OnWeatherLoaded {

  fun onFinish(weatherAndPressure: WeatherAndPressure)

}
