/*
 * Humidity day holder that adds nothing to WeatherDayHolder.
 */
package app.weather.humidity

import android.content.Context
import android.view.View

class HumidityDayView(context: Context, dayView: View) : WeatherDayHolder(context, dayView)
