package utils;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public abstract class DateUtils2 {

    /**
     * Both ends become midnight UTC of their calendar dates, so whole-day steps land on day heads
     * and end's day is included. If end is before start, the set holds only end's day head.
     */
    public static Set<Date> getAllUTCDates(final Calendar start, final Calendar end) {
        final Set<Date> dateInRange = new HashSet<>();

        final Date startDate = getDateInUTC(start);
        final Date endDate = getDateInUTC(end);

        long startDateMilli = startDate.getTime();
        final long endDateMilli = endDate.getTime();

        while (endDateMilli >= startDateMilli) {
            final Date dateToAdd = new Date(startDateMilli);
            dateInRange.add(dateToAdd);

            //one day have 86400 seconds which is 86400 * 1000 miliseconds
            startDateMilli += 86400 * 1000;
        }
        // When end is not before start the loop has already added this value, and the set drops
        // the duplicate.
        dateInRange.add(new Date(endDateMilli));

        return dateInRange;
    }

    /**
     * get a calendar based on a date and a offset in milliseconds
     *
     * @param date   the date
     * @param offset the offset
     * @return the calendar object
     */
    public static Calendar getCalendar(final Date date, int offset) {
        // The offset is in milliseconds and fixed, so no DST applies; 3600000 means one hour
        // ahead.
        final TimeZone timezone = TimeZone.getTimeZone("GMT+0000");
        timezone.setRawOffset(offset);
        final Calendar calendarWithTimezone = Calendar.getInstance(timezone);
        calendarWithTimezone.setTime(date);

        return calendarWithTimezone;
    }

    public static Date getDayPartOfADate(final Date date) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calendar.setTime(date);

        //Compute the day head
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Get UTC formatted timestamp given a UTC milliseconds
     *
     * @param timestamp utc milliseconds
     * @return UTC formatted timestamp ensuring hour head
     */
    public static long getTimestampHourHead(final long timestamp) {
        // Integer division drops the remainder, so 7,250,000 ms gives 7,200,000 (two hours).
        return (timestamp / (60 * 60 * 1000)) * (60 * 60 * 1000);
    }

    /**
     * Get UTC formatted timestamp given a date
     *
     * @param date the date
     * @return UTC formatted timestamp ensuring hour head
     */
    public static Date getTimestampHourHead(final Date date) {
        return new Date(getTimestampHourHead(date.getTime()));
    }

    public static Calendar getCalendar(ZonedDateTime zonedDateTime) {
        final Instant instant = zonedDateTime.toInstant();
        final TimeZone timeZone = TimeZone.getTimeZone(zonedDateTime.getZone());

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(instant.toEpochMilli());

        return calendar;
    }

    /**
     * get the date which is the start date of a datetime specified in the param's timezone (offset)
     *
     * @param date   the date
     * @param offset the timezone offset
     * @return the date with the timezone offset at day start
     */
    public static Date getDayPartOfADate(final Date date, final int offset) {
        final TimeZone timeZone = TimeZone.getTimeZone("GMT");
        timeZone.setRawOffset(offset);

        final Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);

        //Compute the day head
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Start and end come first, then each start + n days that is strictly before end, so the list
     * is not in time order. Times keep start's time of day. If end is before start, only those two
     * are returned.
     */
    public static List<Date> getAllUTCDates(final Date start, final Date end) {
        // Equal inputs give an immutable single-element list; every other case gives a mutable
        // list.
        if (start.equals(end)) {
            return Collections.singletonList(start);
        }

        final List<Date> dateInRange = new ArrayList<>();

        long startDateMilli = start.getTime();
        final long endDateMilli = end.getTime();

        dateInRange.add(start);
        dateInRange.add(end);

        startDateMilli += 86400000;

        while (endDateMilli > startDateMilli) {
            final Date dateToAdd = new Date(startDateMilli);
            dateInRange.add(dateToAdd);

            //one day contain 24 hours, which is 24 * 60 * 60 * 1000 miliseconds = 86400000
            //86400 * 1000
            startDateMilli += 86400000;
        }

        return dateInRange;
    }

    /**
     * Fields are read in each calendar's own zone, so one instant held in two zones can count as
     * different days.
     */
    public static boolean areInSameDay(final Calendar date1, final Calendar date2) {
        return date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH)
                && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

    //end date exclusively
    public static List<Date> getAllUTCDatesInBetween(final Calendar start, final Calendar end) {
        final List<Date> dateInRange = new ArrayList<>();

        final Date startDate = getDateInUTC(start);
        final Date endDate = getDateInUTC(end);

        long startDateMilli = startDate.getTime();
        final long endDateMilli = endDate.getTime();
        //one day have 24 hours, which is 24 * 60 * 60 * 1000 miliseconds
        //86400 * 1000
        startDateMilli += 86400000;

        while (endDateMilli > startDateMilli) {
            final Date dateToAdd = new Date(startDateMilli);
            dateInRange.add(dateToAdd);

            startDateMilli += 86400000;
        }

        return dateInRange;
    }

    /**
     * Only wall-clock fields are copied, so the result is a different instant unless the source is
     * already at offset zero. For example, 10:00 at +02:00 becomes 10:00 UTC, two hours later than
     * the source instant.
     */
    public static Calendar getCalInDefaultTimeZone(final Calendar calendar) {
        final Calendar calInDefaultTimeZone = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calInDefaultTimeZone.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calInDefaultTimeZone.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calInDefaultTimeZone.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calInDefaultTimeZone.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calInDefaultTimeZone.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        calInDefaultTimeZone.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calInDefaultTimeZone.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

        return calInDefaultTimeZone;
    }

    /**
     * Midnight in the JVM default zone.
     */
    public static Date getCurrentDayHeadInCurrentTimezone() {
        final Calendar calendar = Calendar.getInstance();

        //Compute the day head
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTime();
    }

    public static Date getCurrentDayHeadWithTimezoneOffset() {
        return getDayHeadWithTimezoneOffset(new Date());
    }

    /**
     * get the current called time zone offset
     *
     * @return the current time zone offset in millisecond
     */
    public static int getCurrentTimeZoneOffset() {
        // Includes any DST in effect right now, in milliseconds.
        final TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis());
    }

    /**
     * The month is 0-based and the date is built in UTC.
     */
    public static Date getDate(final int year, final int month, final int day, final int hour, final int minute) {
        return getDateByTimeZone(year, month, day, hour, minute, TimeZone.getTimeZone("UTC"));
    }

    /**
     * get date given a year, a month, a day, an hour and a minute in a time zone
     *
     * @param year     the year of this date we would like to construct
     * @param month    the month0-base of this date we would like to construct
     * @param day      the day of month of this date we would like to construct
     * @param hour     the hour of this date we would like to construct
     * @param minute   the minute of this date we would like to construct
     * @param timeZone the time zone
     * @return date constructed
     */
    public static Date getDateByTimeZone(final int year, final int month, final int day,
                                         final int hour, final int minute, final TimeZone timeZone) {
        // date information + timezone
        final Calendar calendar = Calendar.getInstance(timeZone);
        // The calendar starts at the current time, so every field down to milliseconds must be set
        // or leftovers remain.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Only year, month and day as seen in the calendar's own zone are kept. The result is midnight
     * UTC of that date.
     */
    public static Date getDateInUTC(final Calendar calendar) {
        final Calendar calInUTC = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calInUTC.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calInUTC.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calInUTC.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        calInUTC.set(Calendar.HOUR_OF_DAY, 0);
        calInUTC.set(Calendar.MINUTE, 0);
        calInUTC.set(Calendar.SECOND, 0);
        calInUTC.set(Calendar.MILLISECOND, 0);

        return calInUTC.getTime();
    }

    /**
     * Move date by certain amount of day
     *
     * @param date date to be moved
     * @param day  num of day to move up (negative number for day in past) / down
     * @return moved copy of date
     */
    public static Date getDateOffsettedByDays(final Date date, final int day) {
        // The long literal keeps the product from overflowing int; 30 days is 2,592,000,000 ms.
        // Steps are fixed 24 h, so local wall time can move across a DST change.
        return new Date(date.getTime() + day * 86400000L);
    }

    /**
     * The month is 0-based. The result is midnight UTC of that date.
     */
    public static Date getDay(final int year, final int month, final int day) {
        // date information + timezone
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Date getDayHeadInCurrentTimeZone(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //Compute the day head in the current time zone
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        return calendar.getTime();
    }

    /**
     * Local midnight plus the zone and DST offsets gives midnight UTC of the local calendar date.
     * For example, at +02:00 local midnight is 22:00 UTC the day before, and adding two hours
     * gives 00:00 UTC.
     */
    public static Date getDayHeadWithTimezoneOffset(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //Compute the day head in the current time zone
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        //Convert the day head in UTC
        calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.ZONE_OFFSET));
        calendar.add(Calendar.MILLISECOND, calendar.get(Calendar.DST_OFFSET));

        return calendar.getTime();
    }

    /**
     * Same result as getUTCStartOfDayFromLocalDate for the current time.
     */
    public static Date getDayParOfUTCDateForCurrentTimeZone() {
        final Calendar calendar = Calendar.getInstance();
        final Calendar calInDefaultTimeZone = getCalInDefaultTimeZone(calendar);

        calInDefaultTimeZone.set(Calendar.HOUR_OF_DAY, 0);
        calInDefaultTimeZone.set(Calendar.MINUTE, 0);
        calInDefaultTimeZone.set(Calendar.SECOND, 0);
        calInDefaultTimeZone.set(Calendar.MILLISECOND, 0);

        return calInDefaultTimeZone.getTime();
    }

    // start and end date inclusively
    public static List<Calendar> getDaysBetweenDates(final Calendar start, final Calendar end) {
        if (start.getTime().equals(end.getTime())) {
            return Collections.singletonList(getStartTimeOfDayForADate(start));
        }

        Calendar startTemp = (Calendar) start.clone();
        final List<Calendar> dateInRange = new ArrayList<>();
        final Calendar startDate = getStartTimeOfDayForADate(start);
        final Calendar endDate = getEndTimeOfDayForADate(end);

        dateInRange.add(startDate);

        startTemp.add(Calendar.DAY_OF_MONTH, 1);

        // Each entry is a separate clone because startTemp keeps being moved forward.
        Calendar currentTemp = (Calendar) startTemp.clone();

        while (currentTemp.getTime().getTime() < endDate.getTime().getTime()) {
            dateInRange.add(currentTemp);

            startTemp.add(Calendar.DAY_OF_MONTH, 1);

            currentTemp = (Calendar) startTemp.clone();
        }

        return dateInRange;
    }

    /**
     * Returns -1 for a null argument or when end is before start. Otherwise it counts calendar
     * days touched, both ends included. For example, 10:00 on day 1 to 08:00 on day 3 gives 3.
     */
    public static int getDaysCountBetweenDates(final Calendar start, final Calendar end) {
        // one same day = 1 day duration
        int daysCount = 1;
        // end before the start, no counting
        if (start == null || end == null || end.getTime().before(start.getTime())) {
            return -1;
        }
        // the same start and end date, return directly without counting
        else if (start.getTime().equals(end.getTime())) {
            return daysCount;
        }

        Calendar startTemp = (Calendar) start.clone();
        Calendar endTemp = getEndTimeOfDayForADate(end);

        startTemp.add(Calendar.DAY_OF_MONTH, 1);

        while (startTemp.getTime().before(endTemp.getTime())) {
            daysCount++;
            startTemp.add(Calendar.DAY_OF_MONTH, 1);
        }

        return daysCount;
    }

    public static Calendar getEndTimeOfDayForADate(final Calendar date) {
        final Calendar clonedDate = (Calendar) date.clone();
        clonedDate.set(Calendar.HOUR_OF_DAY, 23);
        clonedDate.set(Calendar.MINUTE, 59);
        clonedDate.set(Calendar.SECOND, 59);
        clonedDate.set(Calendar.MILLISECOND, 999);

        return clonedDate;
    }

    public static Date getMinuteHeadInCurrentTimeZone(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //Compute the minute head in the current time zone
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Milliseconds are dropped first so the result is whole seconds; 12:00:45.700 gives 15.
     * Exactly on a minute head it gives 60, not 0.
     */
    public static int getSecondsUntilNextMinuteHead(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);

        final long currentMilliseconds = calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        final long nextMinuteHeadMilliseconds = calendar.getTimeInMillis();

        return (int) ((nextMinuteHeadMilliseconds - currentMilliseconds) / 1000);
    }

    public static Calendar getStartTimeOfDayForADate(final Calendar date) {
        final Calendar clonedDate = (Calendar) date.clone();
        clonedDate.set(Calendar.HOUR_OF_DAY, 0);
        clonedDate.set(Calendar.MINUTE, 0);
        clonedDate.set(Calendar.SECOND, 0);
        clonedDate.set(Calendar.MILLISECOND, 0);

        return clonedDate;
    }

    public static Date getTimestampDayHead(final Date date) {
        // Truncates to midnight UTC; 90,000,000 ms (25 h) gives 86,400,000.
        return new Date(date.getTime() / (1000 * 86400) * 1000 * 86400);
    }

    public static Date getTimestampDayTail(final Date date) {
        // The tail is 23:59:59.000 UTC, 86,399,000 ms after the head, not the last millisecond.
        return new Date(getTimestampDayHead(date).getTime() + 86399 * 1000);
    }

    /**
     * The calendar date is read in the default zone, then midnight UTC of that date is returned.
     */
    public static Date getUTCStartOfDayFromLocalDate(Date currentTime) {
        final Calendar currentTimeInLocalTimeZone = Calendar.getInstance();
        currentTimeInLocalTimeZone.setTime(currentTime);

        final Calendar currentTimeInUTC = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        currentTimeInUTC.set(Calendar.YEAR, currentTimeInLocalTimeZone.get(Calendar.YEAR));
        currentTimeInUTC.set(Calendar.MONTH, currentTimeInLocalTimeZone.get(Calendar.MONTH));
        currentTimeInUTC.set(Calendar.DAY_OF_MONTH, currentTimeInLocalTimeZone.get(Calendar.DAY_OF_MONTH));
        currentTimeInUTC.set(Calendar.HOUR_OF_DAY, 0);
        currentTimeInUTC.set(Calendar.MINUTE, 0);
        currentTimeInUTC.set(Calendar.SECOND, 0);
        currentTimeInUTC.set(Calendar.MILLISECOND, 0);

        return currentTimeInUTC.getTime();
    }

    public static Calendar getUTCStartTimeOfDayForADate(final long millis) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * The flag applies to both ends together, and any null argument gives false.
     */
    public static boolean isDateInRange(final Date start, final Date end, final Date date, final boolean isStartEndInclusive) {
        return start != null && end != null && date != null
                && (isStartEndInclusive && date.equals(start) || date.after(start))
                && (date.before(end) || isStartEndInclusive && date.equals(end));
    }

    public static boolean isHeadOfDay(final Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) == 0
                && calendar.get(Calendar.MINUTE) == 0
                && calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0;
    }

    public static boolean isHeadOfUTCDay(final Date date) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calendar.setTime(date);
        return isHeadOfDay(calendar);
    }

    /**
     * If it is the last date of a month
     *
     * @param date date to be verified
     * @return true if it is the last date of a month
     */
    public static boolean isLastDayOfMonth(final Date date) {
        // Uses the default zone; getActualMaximum follows each month's length, including leap
        // February.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * Months are compared in UTC, so two dates can differ here yet share a local month.
     */
    public static boolean isSameMonth(Date d1, Date d2) {
        TimeZone tz = TimeZone.getTimeZone("GMT+0000");
        Calendar c1 = Calendar.getInstance(tz);
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance(tz);
        c2.setTime(d2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }
}
