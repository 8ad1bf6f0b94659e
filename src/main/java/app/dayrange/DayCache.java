/*
 * Serves one whole UTC day at a time from an index that refresh builds: refresh fetches a window
 * of about rangeDays around a given day from the wrapped source and files each entry under every
 * day it covers. getEntriesBetween answers from that index only when the request is exactly one
 * 24-hour span that starts at a UTC day head inside the cached window; any other request gets a
 * new empty list. refresh does the slow fetch and indexing outside the lock, then swaps the index
 * and both window bounds together under it. Before the first refresh, every call returns an empty
 * list.
 */
package app.dayrange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.calendar.CalEvent;
import utils.DateUtils2;

public class DayCache implements DateRangeSource {

    private final DateRangeSource source;
    private final int rangeDays;
    /**
     * Window bounds from the last refresh; null until then, which makes isCached return false.
     */
    private volatile Date cachedStart, cachedEnd;
    /**
     * Maps a day's Date to the entries covering that day; replaced as a whole on each refresh.
     */
    private volatile Map entriesByDay;

    public DayCache(DateRangeSource source, int rangeDays) {
        this.source = source;
        this.rangeDays = rangeDays;
    }

    /**
     * Groups the entries by every UTC day they cover.
     */
    private Map indexByDay(List entries) {
        // With no entries the shared immutable empty map is used, so every lookup gives null and
        // getEntriesBetween returns a new empty list.
        if (entries == null || entries.isEmpty())
            return Collections.EMPTY_MAP;
        Map entriesByDay = new HashMap();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            CalEvent entry = (CalEvent) it.next();

            Date startDay = DateUtils2.getDayPartOfADate(entry.getStartTime());
            Date endDay;

            if (entry.getEndTime() != null) {
                if (!entry.getEndTime().equals(entry.getStartTime())) {
                    // The end is exclusive: stepping back 1 ms makes an entry from 10:00 to the
                    // next midnight cover one day, not two.
                    endDay = DateUtils2.getDayPartOfADate(new Date(entry.getEndTime().getTime() - 1));
                } else {
                    // A zero-length entry is dated through the local-to-UTC conversion for both
                    // ends instead.
                    startDay = DateUtils2.getUTCStartOfDayFromLocalDate(entry.getStartTime());
                    endDay = DateUtils2.getUTCStartOfDayFromLocalDate(entry.getEndTime());
                }

            } else {
                // With no end time, the end day comes from a DateUtils2 call that takes nothing
                // from the entry.
                endDay = DateUtils2.getDayParOfUTCDateForCurrentTimeZone();
            }
            Iterator dayIt = DateUtils2.getAllUTCDates(startDay, endDay).iterator();

            while (dayIt.hasNext()) {
                Date day = (Date) dayIt.next();

                // An entry spanning several days is added to each of those days' lists, so one
                // object can appear under many keys.
                List entriesForDay = (List) entriesByDay.get(day);

                if (entriesForDay == null) {
                    entriesForDay = new LinkedList();
                    entriesByDay.put(day, entriesForDay);
                }
                entriesForDay.add(entry);
            }
        }

        return entriesByDay;
    }

    // Only a single whole UTC day inside the cached range can be served from the cache.
    private synchronized boolean isCached(Date start, Date end) {
        if (cachedStart == null || cachedEnd == null) return false;
        if (!DateUtils2.isHeadOfUTCDay(start)) return false;
        // Exactly 86,400,000 ms, so a 23- or 25-hour span is refused.
        if ((end.getTime() - start.getTime()) != 24 * 60 * 60 * 1000) return false;
        return !start.before(cachedStart) && !end.after(cachedEnd);
    }

    @Override
    public List getEntriesBetween(Date start, Date end) {
        // A null end means one day after start; start itself must not be null.
        if (end == null) end = new Date(start.getTime() + (24 * 60 * 60 * 1000));
        synchronized (this) {
            if (isCached(start, end)) {
                // A cached day that no entry covers gives an empty list.
                List entriesForDay = (List) entriesByDay.get(start);
                // The stored list itself is returned, not a copy.
                return entriesForDay != null ? entriesForDay : new ArrayList();
            }
        }
        start.toString();
        end.toString();
        return new ArrayList();
    }

    public void refresh(Date atDay) {
        // Integer halving: rangeDays 7 gives offsets -3 and +3, a six-day window, with both ends
        // cut to their day starts.
        final Date start = DateUtils2.getDayPartOfADate(DateUtils2.getDateOffsettedByDays(atDay, -rangeDays / 2));
        final Date end = DateUtils2.getDayPartOfADate(DateUtils2.getDateOffsettedByDays(atDay, rangeDays / 2));

        // The wrapped source is queried outside the lock, so readers are not blocked during the
        // fetch.
        final List entries = source.getEntriesBetween(start, end);
        final Map entriesByDay = indexByDay(entries);
        // The index and both bounds are set in one locked block, so isCached and the map lookup,
        // which run under the same lock, never mix two refreshes.
        synchronized (this) {
            this.entriesByDay = entriesByDay;
            this.cachedStart = start;
            this.cachedEnd = end;
        }
    }

}
