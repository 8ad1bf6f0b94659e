package com.garbenor.migraineapp.view.activity.settings

import app.listener.TimeSetListener
import java.util.Calendar

/**
 * Builds today's date with the picked hour and minute; seconds and milliseconds keep the current
 * clock values, e.g. 07:30 picked at 14:05:42 gives today 07:30:42.
 */
class TimeSetCalendarListener(private val callback: (Calendar) -> Unit) : TimeSetListener {

    override fun onPositiveClick(hour: Int, minute: Int) {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        callback(calendar)
    }

    /**
     * The other button is ignored, so the callback runs only when a time is set.
     */
    override fun onNegativeClick(hour: Int, minute: Int) {
    }
}
