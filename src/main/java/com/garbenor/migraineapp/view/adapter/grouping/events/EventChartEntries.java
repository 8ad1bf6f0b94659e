/*
 * Splits an event's time span into one two-point segment per day for a chart whose x axis is hour
 * of day and y axis is day index, with days starting at the display start's time of day.
 * generateEventEntries clips the span to the display window, then walks it day by day using the
 * private helpers to place each point.
 */
package com.garbenor.migraineapp.view.adapter.grouping.events;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class EventChartEntries {

    /**
     * Returns empty when the event has no length or ends before the display starts; an event
     * starting after displayEndTs also gives an empty list because the loop never runs.
     */
    public static List<List<Entry>> generateEventEntries(long eventStartTs, long eventEndTs, long displayStartTs, long displayEndTs) {
        boolean invalidRange = (eventStartTs >= eventEndTs || eventEndTs <= displayStartTs);
        if (invalidRange) {
            return Collections.emptyList();
        }

        List<List<Entry>> entries = new LinkedList<>();

        // narrow to the display visible range
        long currentStartTs = Math.max(eventStartTs, displayStartTs);
        long currentEndTs = Math.min(eventEndTs, displayEndTs);

        while (currentStartTs < currentEndTs) {
            // it may happen that the migraine spans over several day. In this case, there will be more than 2 entries per migraine event
            long dayTail = getDayHead(currentStartTs, displayStartTs) + 86400000L - 1;
            // Slice ends are inclusive, hence the minus one. Example with display start 06:00 and
            // event 20:00 to 08:00 next day: points (14.0, 0) to about (24.0, 0), then (0.0, 1) to
            // about (2.0, 1).
            long endOfTheDay = Math.min(currentEndTs - 1, dayTail);

            List<Entry> oneDayEntries = new ArrayList<>(2);

            Entry beginEntry = new Entry(getXValue(currentStartTs, displayStartTs),
                    getYValue(currentStartTs, displayStartTs));
            oneDayEntries.add(beginEntry);

            Entry endEntry = new Entry(getXValue(endOfTheDay, displayStartTs),
                    getYValue(endOfTheDay, displayStartTs));
            oneDayEntries.add(endEntry);

            entries.add(oneDayEntries);

            // make sure that there is no entry lost, moving on
            currentStartTs = endOfTheDay + 1;
        }

        return entries;
    }

    /**
     * Day start aligned to offset's time of day: offset 06:00 and timestamp 10:00 give 06:00 that
     * day.
     */
    private static long getDayHead(long timestamp, long offset) {
        return (timestamp - getTimeComponent(offset)) / 86400000L * 86400000L + getTimeComponent(offset);
    }

    private static long getTimeComponent(long millis) {
        return millis % 86400000L;
    }

    private static float getXValue(long timestamp, long offset) {
        return getTimeComponent(timestamp - offset) / 3600000F;
    }

    private static int getYValue(long timestamp, long offset) {
        return (int) ((getDayHead(timestamp, offset) - offset) / 86400000L);
    }
}
