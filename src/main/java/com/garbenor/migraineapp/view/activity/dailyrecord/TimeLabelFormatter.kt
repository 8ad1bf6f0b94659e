/*
 * Formats a slider value as the local time of day, reading the value as epoch milliseconds. The
 * output is a zero-padded 24-hour form or a 12-hour form with AM/PM, depending on the device's
 * 24-hour setting.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateFormat
import com.google.android.material.slider.LabelFormatter
import java.util.Calendar

/**
 * Label displayed for the time icons which can be dragged.
 */
class TimeLabelFormatter(private val context: Context) : LabelFormatter {

    @SuppressLint("DefaultLocale")
    override fun getFormattedValue(value: Float): String {
        val timeMillis = value.toLong()
        val calendar = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        return if (DateFormat.is24HourFormat(context)) {
            String.format("%02d:%02d", hour, minute)
        } else {
            val amPm = if (hour >= 12) "PM" else "AM"
            // Maps 0 to 12 AM, 12 to 12 PM and 13..23 down by twelve, so 13:05 shows as 01:05 PM.
            val hourValue = when (hour) {
                0 -> 12
                in 1..12 -> hour
                else -> hour - 12
            }
            String.format("%02d:%02d %s", hourValue, minute, amPm)
        }
    }
}
