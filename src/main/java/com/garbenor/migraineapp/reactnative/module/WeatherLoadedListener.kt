/*
 * Receives loaded weather and pressure for a migraine event, saves the event with the pressure and
 * resolves a JS promise with a map holding weather, pressure and the city string.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.service.migraine.OnWeatherLoaded
import com.garbenor.service.migraine.WeatherAndPressure
import services.migraine.MigraineEvent

class WeatherLoadedListener(
    private val cityCountryString: String?,
    private val event: MigraineEvent,
    private val handler: RNMigraineHandler,
    private val promise: Promise
) : OnWeatherLoaded {

    /**
     * Always resolves the promise.
     */
    override fun onFinish(weatherAndPressureHolder: WeatherAndPressure) {
        val map = Arguments.createMap()

        // A null holder resolves an empty map and skips the save.
        if (weatherAndPressureHolder != null) {
            weatherAndPressureHolder.weather?.let {
                map.putMap("weather", MigraineUtil.buildWeatherMap(it))
            }

            weatherAndPressureHolder.pressure?.let {
                val pressureMap = MigraineUtil.buildPressure(it)
                map.putMap("pressure", pressureMap)
            }

            // cityCountryString is written even when null.
            map.putString("cityCountryString", cityCountryString)

            val pressure = weatherAndPressureHolder.pressure

            // The save comes before promise.resolve, so an exception here leaves the promise
            // unresolved.
            MigraineUtil.saveMigraineEvent(
                pressure,
                event,
                handler.reactApplicationContext
            )
        }

        promise.resolve(map)
    }
}
