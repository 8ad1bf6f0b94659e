package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import services.common.Weather
import java.util.Locale

/**
 * The weather at a picked place and time: a spinner while it loads, then temperature, humidity and
 * pressure on one line (a missing value is left out), or a message when there is no weather.
 */
class WeatherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val text = TextView(context)
    private var showingMessage = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(progress)
        addView(text)
        progress.visibility = GONE
    }

    /** True while a message stands in place of the weather, e.g. after a failed load. */
    fun isShowingMessage() = showingMessage

    fun showLoading() {
        showingMessage = false
        progress.visibility = VISIBLE
        text.visibility = GONE
    }

    fun showMessage(@StringRes messageResId: Int) {
        showingMessage = true
        progress.visibility = GONE
        text.visibility = VISIBLE
        text.setText(messageResId)
    }

    fun setWeather(weather: Weather) {
        showingMessage = false
        progress.visibility = GONE
        text.visibility = VISIBLE
        text.text = listOfNotNull(
            weather.temperature?.value?.let { String.format(Locale.getDefault(), "%.0f°", it) },
            weather.humidity?.let { String.format(Locale.getDefault(), "%.0f%%", it) },
            weather.pressure?.value?.let { String.format(Locale.getDefault(), "%.0f hPa", it) },
        ).joinToString("   ")
    }
}
