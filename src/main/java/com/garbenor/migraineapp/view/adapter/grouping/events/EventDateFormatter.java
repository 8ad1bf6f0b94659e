/*
 * Formats event times, dates and durations, and groups events into month sections keyed by month
 * index and year. Per-thread time format and Calendar instances back the formatting and month
 * lookups, while month names are cached per locale across threads; getMonthGroupForDate builds the
 * SectionKey that isThisMonth and getMonthGroupDisplayName later read.
 */
package com.garbenor.migraineapp.view.adapter.grouping.events;

import android.content.Context;
import android.text.format.DateFormat;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.adapter.grouping.SectionKey;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import resources.R;

/**
 * Formatting helpers for event dates, times, durations and month groups.
 */
public abstract class EventDateFormatter {

    /**
     * Built once per thread from the application context, so it follows the device's 12 or 24 hour
     * setting as read at first use on that thread.
     */
    static final ThreadLocal<java.text.DateFormat> timeFormat = ThreadLocal.withInitial(() -> DateFormat.getTimeFormat(
            MainApplication.getContext()
    ));

    /**
     * One Calendar per thread, overwritten by getMonthGroupForDate and isThisMonth on every call,
     * so its state must not be relied on between calls.
     */
    static final ThreadLocal<Calendar> calendarCache = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance();
        }
    };

    /**
     * Full month names per locale, filled lazily by getMonthName and shared across threads.
     */
    static final Map<Locale, String[]> monthNamesCache = new ConcurrentHashMap<>();

    public static String getFormattedDate(Calendar calendar) {
        return getCompletedEntriesFormat().format(calendar.getTime());
    }

    public static String getFormattedDate(Date date) {
        return getCompletedEntriesFormat().format(date);
    }

    /**
     * A new formatter on each call, weekday abbreviation plus day of month, such as "Mon 5" in an
     * English locale.
     */
    static java.text.DateFormat getCompletedEntriesFormat() {
        return new SimpleDateFormat("EEE d", Locale.getDefault());
    }

    /**
     * Example: 26 h 30 min gives 1 day, 2 hours, 30 minutes, while 5 h 7 min takes the
     * hours-and-minutes string; minutes are the remainder after whole hours, so they stay within 0
     * to 59 for a forward span.
     */
    public static String getDurationString(Context context, Date end, Date begin) {
        Duration duration = Duration.between(begin.toInstant(), end.toInstant());
        if(duration.toHours() >= 24) {
            return context.getString(
                    R.string.duration_days_hours_minutes,
                    duration.toDays(),
                    duration.toHours() - 24 * duration.toDays(),
                    duration.toMinutes() - 60 * duration.toHours()
            );
        } else {
            return context.getString(
                    R.string.duration_hours_minutes,
                    duration.toHours(),
                    duration.toMinutes() - 60 * duration.toHours()
                );
        }
    }

    public static String getFormattedTime(Calendar calendar) {
        return timeFormat.get().format(calendar.getTime());
    }

    /**
     * Returns the "this month" label for the current month, otherwise the upper-cased month name followed by the year.
     */
    public static String getMonthGroupDisplayName(Context context,SectionKey monthGroupKey) {
        if (isThisMonth(monthGroupKey)) {
            return context.getString(R.string.this_month);
        }
        // minor holds the zero-based Calendar month and major the year, as set by
        // getMonthGroupForDate.
        return getMonthName(monthGroupKey.minor, Locale.getDefault()).toUpperCase(Locale.getDefault()) + " " + monthGroupKey.major;
    }

    public static SectionKey getMonthGroupForDate(Date date) {
        Calendar calendar = calendarCache.get();
        calendar.setTimeInMillis(date.getTime());
        // Month is zero-based, so January becomes minor 0 in the key.
        int monthIndex = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        return new SectionKey(monthIndex, year);
    }

    /**
     * Concurrent first calls for one locale may each build and store the array; the last put wins.
     */
    private static String getMonthName(int monthIndex, Locale locale) {
        String[] monthsByLocale = monthNamesCache.get(locale);
        if (monthsByLocale == null) {
            DateFormatSymbols dfs = new DateFormatSymbols(locale);
            String[] months = dfs.getMonths();

            monthNamesCache.put(locale, months);

            monthsByLocale = months;
        }

        // getMonths returns names at indices 0 to 11, matching Calendar.MONTH.
        return monthsByLocale[monthIndex];
    }

    public static boolean isThisMonth(SectionKey monthGroupKey) {
        Calendar calendar = calendarCache.get();

        long currentTimeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimeMillis);
        // Uses the default time zone, as getMonthGroupForDate does, so keys from both compare
        // consistently.
        return calendar.get(Calendar.MONTH) == monthGroupKey.minor && calendar.get(Calendar.YEAR) == monthGroupKey.major;
    }
}
