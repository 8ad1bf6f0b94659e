/*
 * Listener for calendar changes: data cleared, calendar refreshed, a day tapped along with its
 * items, and month changed.
 */
package app.calendar;

import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface CalendarCallback {
    void onDataCleared();
    void onCalendarRefreshed();
    void onDayClicked(View view, Date date, List data);
    void onMonthChanged(Calendar date);
}
