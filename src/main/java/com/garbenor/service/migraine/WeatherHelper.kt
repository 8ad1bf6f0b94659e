/*
 * Starts a background weather and pressure fetch; results reach the listener later, not as a
 * return value.
 */
package com.garbenor.service.migraine

import android.content.Context
import services.common.Coordinate
import services.migraine.MigraineEvent

fun loadAndReturnWeather(coordinate: Coordinate, evt: MigraineEvent, context: Context, loaded: OnWeatherLoaded) {
  FetchWeatherTask(coordinate, evt, context, loaded).execute()
}
