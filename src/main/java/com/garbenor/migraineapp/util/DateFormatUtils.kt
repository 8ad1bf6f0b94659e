package com.garbenor.migraineapp.util

import com.garbenor.migraineapp.controller.MainApplication
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Utility functions for formatting dates and times.
 */
object DateFormatUtils {
    /**
     * Formats the given timestamp as:
     * - TIME in 12-hour or 24-hour format if it's the same day,
     * - otherwise formats it as a short date (e.g., "1/22/21").
     */
    @JvmStatic
    fun formatDateTime(timestamp: Long): String {
        // "Same day" is judged by the calendar date in the default time zone.
        return if (isSameDay(timestamp)) {
            // If the device is set to 24-hour time, use "HH:mm"; otherwise "h:mm a"
            val is24Hour =
                android.text.format.DateFormat.is24HourFormat(MainApplication.currentContext)
            if (is24Hour) {
                formatTime24h(timestamp)
            } else {
                formatTime12h(timestamp)
            }
        } else {
            formatDate(timestamp)
        }
    }

    /**
     * Formats the date portion (short form) of the timestamp.
     *
     * @param timestamp The timestamp to format.
     * @return The date as a string (e.g., "1/22/21" in some locales).
     */
    fun formatDate(timestamp: Long): String {
        // A new formatter is created on every call. The java.text formatters aren't thread-safe,
        // so not sharing them keeps concurrent calls correct.
        val dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault())
        return dateFormat.format(timestamp)
    }

    /**
     * Formats the time portion of the timestamp in 24-hour format (e.g., "07:34").
     *
     * @param timestamp The timestamp to format.
     * @return The time in 24-hour format.
     */
    fun formatTime24h(timestamp: Long): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        return format.format(timestamp)
    }

    /**
     * Formats the time portion of the timestamp in 12-hour format with AM/PM (e.g., "7:34 AM").
     *
     * @param timestamp The timestamp to format.
     * @return The time in 12-hour format.
     */
    fun formatTime12h(timestamp: Long): String {
        // The AM/PM marker follows the default locale.
        val format = SimpleDateFormat("h:mm a", Locale.getDefault())
        return format.format(timestamp)
    }

    /**
     * Checks whether the given timestamp falls on the same day
     * as the current system date.
     *
     * @param timestamp The timestamp to check.
     * @return True if the timestamp is on the same day as today; false otherwise.
     */
    fun isSameDay(timestamp: Long): Boolean {
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val targetDay = dateFormat.format(timestamp)
        val today = dateFormat.format(System.currentTimeMillis())
        // The comparison uses date strings in the default time zone, so 23:59 and 00:01 the next
        // day differ even though they are two minutes apart.
        return targetDay == today
    }
}
