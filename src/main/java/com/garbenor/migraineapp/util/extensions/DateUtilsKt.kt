package com.garbenor.migraineapp.util.extensions

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Long.fromMillisToCalendar() = Calendar.getInstance().apply { timeInMillis = this@fromMillisToCalendar }

/**
 * Adds the device zone's offset at that instant: under UTC+8, 0 becomes 28,800,000.
 */
fun fromUTCtoLocalTimeMillis(timeMillis: Long): Long = timeMillis + TimeZone.getDefault().getOffset(timeMillis)

fun Long.formatAsLocalDate(pattern: String): String {
    // An invalid pattern throws here, outside the try, so it does not become "Unknown".
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return try {
        format.format(Date(fromUTCtoLocalTimeMillis(this)))
    } catch (e: Exception) {
        "Unknown"
    }
}

fun Long.formatDate(pattern: String): String {
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    return try {
        format.format(Date(this))
    } catch (e: Exception) {
        "Unknown"
    }
}

fun Long.formatDateAsInstant(): String =
    try {
        // Uses the device zone with a locale-styled medium date and short time; any failure yields
        // "Unknown".
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneId.systemDefault())
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
    } catch (e: Exception) {
        "Unknown"
    }
