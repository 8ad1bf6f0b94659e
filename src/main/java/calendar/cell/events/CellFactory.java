/*
 * Builds the view for one calendar cell from its date, that day's events, whether it is today, and
 * a month offset.
 */
package calendar.cell.events;

import android.view.View;
import android.view.ViewGroup;

import app.calendar.CalEvent;

import java.util.Date;
import java.util.List;

public interface CellFactory {
    public View createView(
            ViewGroup parent,
            Date date,
            List<CalEvent> events,
            boolean isToday,
            int monthOffset);
}
