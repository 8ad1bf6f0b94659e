/*
 * Merges the entries that several sources give for the same range into one list ordered by start
 * time, provided each source's own list is already in that order. Each non-empty result is copied,
 * then each pass picks the earliest head among the copies, so the cost is about the number of
 * sources times the number of entries. Ties keep the order of the sources collection.
 */
package app.dayrange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.calendar.CalEvent;

public class MergedDayList implements DateRangeSource {
    private final Collection sources;

    public MergedDayList(Collection sources) {
        this.sources = sources;
    }

    @Override
    public List getEntriesBetween(Date start, Date end) {
        // A null collection of sources gives an empty list.
        if (sources == null) return new ArrayList();

        final ArrayList entriesBySource = new ArrayList(sources.size());
        int totalEntries = 0;
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            DateRangeSource next = (DateRangeSource) it.next();
            List entries = next.getEntriesBetween(start, end);
            if (!entries.isEmpty()) {
                entriesBySource.add(new ArrayList(entries));
            }
            // Empty results still add zero here, so totalEntries is exactly the number of passes
            // needed.
            totalEntries += entries.size();
        }
        List res = new ArrayList(totalEntries);
        // Each pass takes the earliest head entry among all remaining source lists.
        while (totalEntries-- > 0) {
            Iterator sourcesIt = entriesBySource.iterator();
            List<CalEvent> first = null;
            Object val;
            while (sourcesIt.hasNext()) {
                val = sourcesIt.next();
                List<CalEvent> current = (List<CalEvent>) val;
                if (first == null) {
                    first = current;
                } else {
                    CalEvent firstEntry = first.get(0);

                    // Only a strictly later head is replaced, so on equal start times the earlier
                    // source wins.
                    if (firstEntry.compareStartTime(current.get(0)) > 0) {
                        first = current;
                    }
                }
            }
            final CalEvent entry = first.get(0);
            res.add(entry);
            // This removes from the copy taken above, so the lists the sources returned are left
            // intact.
            first.remove(0);
            if (first.isEmpty()) {
                // Drained lists are dropped, so no later pass calls get(0) on an empty list.
                entriesBySource.remove(first);
            }
        }
        return res;
    }

}
