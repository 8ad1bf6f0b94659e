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

/** Minutes since midnight of this time of day: 22:30 gives 1350. */
fun Calendar.toMinutesOfDay(): Int = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)

/** A copy of this calendar set to midnight of its day; this calendar is left unchanged. */
fun Calendar.toStartOfDay(): Calendar = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** A copy of this calendar set to the last millisecond of its day (23:59:59.999). */
fun Calendar.toEndOfDay(): Calendar = (clone() as Calendar).apply {
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
}
