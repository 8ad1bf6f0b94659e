/*
 * Adjusts an existing cell view for its date, events, today flag and month offset, and returns a
 * view.
 */
package calendar.cell.events;

import android.view.View;

import app.calendar.CalEvent;

import java.util.Date;
import java.util.List;

public interface ViewDecorator {
    public View decorate(
            View view,
            Date date,
            List<CalEvent> events,
            boolean isToday,
            int monthOffset);
}
