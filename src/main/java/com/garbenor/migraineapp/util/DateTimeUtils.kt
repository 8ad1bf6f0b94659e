/*
 * Formats dates, times and durations for display and does calendar arithmetic on Date, Calendar,
 * epoch millis and java.time values. Time formatting follows the 12/24-hour setting read from a
 * passed Context or from MainApplication. Most arithmetic runs in the device's default time zone,
 * while the duration texts can shift each end by its own millisecond offset through
 * toLocalDateWithOffset. getTimeZone chains findCountryCode into ICU's zone list. No state is
 * shared, since formatters and Calendars are created per call.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.isToday
import utils.DateUtils2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateTimeUtils {
    @JvmStatic
    fun formatTime(context: Context, date: Date): String {
        // Picks a 24-hour pattern or a 12-hour pattern with marker from the system setting;
        // SimpleDateFormat then uses the default locale and time zone.
        val format = if (android.text.format.DateFormat.is24HourFormat(context)) "H:mm" else "h:mm a"
        return SimpleDateFormat(format).format(date)
    }

    @JvmStatic
    fun formatTime(calendar: Calendar): String {
        val timeFormat = android.text.format.DateFormat.getTimeFormat(MainApplication.getInstance())
        // Assigning the calendar makes the formatter use that calendar's time zone, so the text
        // shows the time as seen in its zone, not the device zone.
        timeFormat.calendar = calendar
        return timeFormat.format(calendar.time)
    }

    @JvmStatic
    fun formatTime(localDateTime: LocalDateTime): String {
        val format =
            if (android.text.format.DateFormat.is24HourFormat(MainApplication.getAppContext())) "H:mm" else "h:mm a"
        val formatter = DateTimeFormatter.ofPattern(format)
        return localDateTime.format(formatter)
    }

    @JvmStatic
    fun addDays(date: Date, days: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, days)
        return cal.time
    }

    @JvmStatic
    fun addHours(date: Date, hours: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.HOUR, hours)
        return cal.time
    }

    // Matches the input against country display names; an exact match wins,
    // otherwise the last partial match is returned.
    private fun findCountryCode(userInput: String): String? {
        // Lowercasing both sides makes the match ignore capitalization; an empty input is
        // contained in every name, so it matches each country and ends with the last code.
        val input = userInput.trim().lowercase()
        var bestMatch: String? = null
        for (code in Locale.getISOCountries()) {
            val name = Locale("", code).displayCountry.lowercase()
            if (name == input) return code // exact match found
            if (name.contains(input) || input.contains(name)) {
                bestMatch = code
            }
        }
        return bestMatch
    }


    @JvmStatic
    fun formatDate(calendar: Calendar): String {
        val dateFormat = android.text.format.DateFormat.getDateFormat(MainApplication.getInstance())
        dateFormat.calendar = calendar
        return dateFormat.format(calendar.time)
    }

    @JvmStatic
    fun formatDateTimeAndTimezoneShort(context: Context, date: Date): String {
        val format =
            if (android.text.format.DateFormat.is24HourFormat(context)) "MMM d, EEE, H:mm (z)" else "MMM d, EEE, h:mm a (z)"
        return SimpleDateFormat(format).format(date)
    }

    @JvmStatic
    fun formatDateTimeForHealthAppIntegration(context: Context, date: Date?): String {
        if (date == null) return "--"

        val is24Hour = android.text.format.DateFormat.is24HourFormat(context)
        val timePattern = if (is24Hour) "H:mm" else "h:mm a"

        // Today's dates show only the time inside the localized today string; other dates get
        // month, day, year and the same time pattern.
        return if (date.isToday()) {
            context.getString(R.string.exp_episodes_post_screen_today, SimpleDateFormat(timePattern).format(date))
        } else {
            "MMM d, yyyy, $timePattern".let { SimpleDateFormat(it).format(date) }
        }
    }


    // Reconstructs the calendar's date at midnight in the current timezone.
    @JvmStatic
    fun getDateInCurrentTimeZone(cal: Calendar): Date {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = cal[Calendar.YEAR]
        calendar[Calendar.MONTH] = cal[Calendar.MONTH]
        calendar[Calendar.DATE] = cal[Calendar.DATE]
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    @JvmStatic
    fun getDateInGMT(): Date {
        // Zeroing the fields of a GMT calendar gives the instant at which the current UTC day
        // starts, whatever the device zone.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time
    }

    @JvmStatic
    fun getMonthDayDurationTextOrDash(
        context: Context,
        startTime: Date?,
        endTime: Date?,
        startTimeZoneOffset: Long = 0,
        endTimeZoneOffset: Long = 0
    ): String {
        // The month count comes from an inclusive period in the device zone, while the day-only
        // count uses the offset-shifted dates; for start and end on the same day, months are 0 and
        // days = 0 + 1 = 1. Both texts are joined with no separator, and when neither count is
        // positive the result is empty.
        if (startTime == null || endTime == null) return "-"
        val startLocalDate = startTime.toLocalDateWithOffset(startTimeZoneOffset)
        val endLocalDate = endTime.toLocalDateWithOffset(endTimeZoneOffset)

        val period = getPeriodBetween(startTime, endTime, ChronoUnit.DAYS, true)
        val totalMonths = period.toTotalMonths()
        val monthsString =
            if (totalMonths > 0) String.format(
                context.getString(R.string.duration_months),
                period.toTotalMonths()
            ) else ""
        // Once a month is counted only the leftover days show: an end one month and two days after
        // the start, plus the inclusive day, gives 1 month and 3 days.
        val days = if (period.toTotalMonths() > 0) period.days else (ChronoUnit.DAYS.between(
            startLocalDate,
            endLocalDate
        ) + 1).toInt()
        val daysString =
            if (days > 0) String.format(context.getString(R.string.duration_days), days) else ""
        return monthsString + daysString
    }

    @JvmStatic
    fun getShortFormatDateOrDash(date: Date?): String {
        return date?.let { DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(it) }
            ?: "-"
    }

    @JvmStatic
    fun getTimeZone(userInput: String): String? {
        val tz = DateTimeUtils.findCountryCode(userInput)
        return if (tz != null) {
            // Returns the first ICU zone ID of the matched country, or null when no country
            // matched or it has no zones.
            android.icu.util.TimeZone.getAvailableIDs(tz).toList().firstOrNull()
        } else {
            null
        }
    }

    private fun Date.toLocalDateWithOffset(timezoneOffset: Long = 0): LocalDate {
        // The offset is in milliseconds and becomes whole seconds, so 3,600,000 gives +01:00;
        // ZoneOffset.ofTotalSeconds throws for offsets beyond ±18 hours.
        return Instant.ofEpochMilli(this.time)
            .atOffset(ZoneOffset.ofTotalSeconds((timezoneOffset / 1000).toInt()))
            .toLocalDate()
    }

    @JvmStatic
    fun removeSecondsFromDate(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.time
    }


    @JvmStatic
    fun timeFormat(use24Hour: Boolean): SimpleDateFormat {
        return if (use24Hour) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("hh:mm", Locale.getDefault())
        }
    }

    fun daysBetween(timeMillisStart: Long, timeMillisEnd: Long): Int {
        val zone = ZoneId.of(TimeZone.getDefault().id)
        val dateStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timeMillisStart), zone)
        val dateEnd = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timeMillisEnd), zone)
        // Counts complete days between the two local date-times in the device zone, so 23:00 to
        // 01:00 the next day gives 0, and an earlier end gives a negative count.
        return ChronoUnit.DAYS.between(dateStart, dateEnd).toInt()
    }


    fun roundUpToHour(millis: Long): Long {
        val hourMillis = 60 * 60 * 1000L
        // Aligns to the epoch's hour grid: 5,400,000 leaves remainder 1,800,000 and rounds to
        // 7,200,000, while an exact multiple is returned unchanged.
        val remainder = millis % hourMillis
        return if (remainder == 0L) millis else millis + (hourMillis - remainder)
    }

    fun truncateToHour(millis: Long): Long {
        // Drops everything past the last whole hour since the epoch, so 5,400,000 becomes
        // 3,600,000.
        return millis - millis % (1000L * 60 * 60)
    }

    fun formatMonthDay(date: Date): String {
        val format = SimpleDateFormat("MMM d")
        return format.format(date)
    }

    fun formatWeekday(date: Date): String {
        val format = SimpleDateFormat("EEEE")
        return format.format(date)
    }

    fun formatOrdinal(context: Context, day: Int): String =
        if (day in 11..13) {
            context.getString(R.string.day_ordinal_th, day)
        } else {
            when (day % 10) {
                1 -> context.getString(R.string.day_ordinal_st, day)
                2 -> context.getString(R.string.day_ordinal_nd, day)
                3 -> context.getString(R.string.day_ordinal_rd, day)
                else -> context.getString(R.string.day_ordinal_th, day)
            }
        }

    fun getFullMonthDayDurationTextOrDash(
        context: Context,
        startTime: Date?,
        endTime: Date?,
        startTimeZoneOffset: Long = 0,
        endTimeZoneOffset: Long = 0
    ): String {

        if (startTime == null || endTime == null) return "-"
        // An end before the start is shown as the localized today text instead of a negative span.
        if (endTime.before(startTime)) return context.getString(R.string.dashboard_today)

        val startLocalDate = startTime.toLocalDateWithOffset(startTimeZoneOffset)
        val endLocalDate = endTime.toLocalDateWithOffset(endTimeZoneOffset)

        // Unlike getMonthDayDurationTextOrDash, this period is exclusive and built from the
        // offset-shifted dates, so an end one month and two days later yields a 1-month part and a
        // 2-day part.
        val period = Period.between(startLocalDate, endLocalDate)
        var months = period.toTotalMonths().toInt()
        var days = period.days
        val parts = mutableListOf<String>()
        if (months > 0) {
            parts.add(context.resources.getQuantityString(R.plurals.month, months, months))
        }
        // With no whole month the day count is recomputed inclusively, so the same day gives 0 + 1
        // = 1 and the text is never empty; with months and zero leftover days only the month part
        // appears.
        if (days > 0 || months == 0) {
            if (months == 0) days = (ChronoUnit.DAYS.between(startLocalDate,endLocalDate) + 1).toInt()
            parts.add(context.resources.getQuantityString(R.plurals.day, days, days))
        }
        return parts.joinToString(" ")
    }

    fun getNoonOfDate(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date

        // Reads year, month and day in the device zone and passes them with hour 12 and minute 0
        // to DateUtils2.getDateByTimeZone for the device zone.
        return DateUtils2.getDateByTimeZone(
            cal[Calendar.YEAR],
            cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH],
            12,
            0,
            TimeZone.getDefault()
        )

    }

    fun getPeriodBetween(
        startTime: Date,
        endTime: Date,
        unit: ChronoUnit,
        isInclusive: Boolean
    ): Period {
        val timeZone = ZoneId.systemDefault()
        val start = Instant.ofEpochMilli(startTime.time).atZone(timeZone).toLocalDate()
        var end = Instant.ofEpochMilli(endTime.time).atZone(timeZone).toLocalDate()
        // Inclusive mode moves the end forward one unit, so with DAYS a start and end on the same
        // date give a one-day period instead of zero.
        if (isInclusive) {
            end = end.plus(1, unit)
        }
        return Period.between(start, end)
    }


    fun formatDateRange(beginDate: Date, endDate: Date): String {
        val beginDateFormatted =
            SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(beginDate)
        val endDateFormatted =
            SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(endDate)
        // Within one year the begin text loses its last five characters, the space and four-digit
        // year of d MMM yyyy, so the year prints once at the end.
        return if (isSameYear(beginDate, endDate)) {
            String.format(
                "%s - %s",
                beginDateFormatted.substring(0, beginDateFormatted.length - 5),
                endDateFormatted
            )
        } else String.format("%s - %s", beginDateFormatted, endDateFormatted)
    }

    fun isMoreThanOneDayApart(date1: Date, date2: Date): Boolean {
        val diff = Math.abs(date2.time - date1.time)
        // The comparison is strict, so instants exactly 24 hours apart return false; argument
        // order does not matter.
        return diff > TimeUnit.DAYS.toMillis(1)
    }

    fun isSameYear(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR]
    }
}
