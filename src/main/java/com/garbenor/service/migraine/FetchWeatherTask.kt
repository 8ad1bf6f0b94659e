/*
 * Fetches, on a background thread, the weather at an event's start time and, for premium users or
 * events that already carry a pressure value, the past 24 hours of pressure. It then hands both to
 * the listener on the main thread.
 */
package com.garbenor.service.migraine

import android.content.Context
import android.os.AsyncTask
import com.garbenor.migraineapp.util.PressureResultListener
import com.garbenor.migraineapp.util.PressureUtil
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import java.util.concurrent.CountDownLatch
import services.common.Coordinate
import services.migraine.MigraineEvent
import services.migraine.pressure.PressureModel

class FetchWeatherTask(
    val coordinate: Coordinate,
    private val evt: MigraineEvent,
    val context: Context,
    private val weatherListener: OnWeatherLoaded
) : AsyncTask<Void, Void, WeatherAndPressure>() {

  override fun doInBackground(vararg params: Void): WeatherAndPressure {
    // Starts at two and is counted down once before the fetch, so await returns once the pressure
    // listener has called back.
    val latch = CountDownLatch(2)


    val weatherAndPressure = WeatherAndPressure()

    val weather = if (evt.startTime == null) {
      null
    } else {
      MigraineServiceFactory.migraineService.findWeather(coordinate, evt.startTime.time)
    }
    weatherAndPressure.weather = weather
    // Otherwise pressure stays null in the result and the task returns without waiting.
    if (SubscriptionHandlerProvider.subscriptionHandler.isPremium() || evt.pressure != null) {
      latch.countDown()
      PressureUtil.fetchPast24HourPressure(context, coordinate, evt.startTime, object : PressureResultListener {
        override fun onResult(model: PressureModel) {
          weatherAndPressure.pressure = model
          latch.countDown()
        }
      })
      latch.await()
    }
    return weatherAndPressure
  }

  override fun onPostExecute(weatherAndPressure: WeatherAndPressure) {
    super.onPostExecute(weatherAndPressure)
    weatherListener.onFinish(weatherAndPressure)
  }
}
