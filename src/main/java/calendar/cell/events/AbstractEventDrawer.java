/*
 * Draws each calendar event as a filled rectangle across one cell, mapping the 24 hours of a day
 * onto the cell's width. Subclasses only choose the Paint for each event.
 */
package calendar.cell.events;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.calendar.CalEvent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utils.DateUtils2;

public abstract class AbstractEventDrawer implements EventDrawer {
    private final int minutesInDay = 24 * 60;

    @Override
    public void draw(Date date, View view, Canvas canvas, CellBounds bounds, List<CalEvent> events) {
        int width = bounds.getRight() - bounds.getLeft();
        for(CalEvent event : events){
            int left = bounds.getLeft();
            int right = bounds.getRight();
            Date endTime = event.getEndTime();
            if(endTime == null){
                // An event with no end time is drawn as running up to the current moment.
                endTime = DateUtils2.getCalInDefaultTimeZone(Calendar.getInstance()).getTime();
            }
            // An event that starts after the cell's date begins at its minute of day: epoch
            // milliseconds modulo one day, in minutes, scaled by width over 1440. For a 720-pixel
            // cell and a start 360 minutes into the day, left is 360 * 720 / 1440 = 180 past
            // bounds.getLeft(); an earlier start keeps the cell's left edge.
            if(event.getStartTime().after(date)){
                left = (int) ((event.getStartTime().getTime() % (1000 * 60 * 60 * 24) / (1000 * 60))) * width / minutesInDay + bounds.getLeft();
            }
            if(endTime.getTime() - date.getTime() < 1000 * 60 * 60 * 24){
                // An end less than a day after the date stops at its own minute of day, computed
                // the same way; any later end keeps the cell's right edge.
                right = (int) ((endTime.getTime() % (1000 * 60 * 60 * 24) / (1000 * 60))) * width / minutesInDay + bounds.getLeft();
            }
            canvas.drawRect(left, bounds.getTop(), right, bounds.getBottom(), createPaint(event));
        }
    }

    protected abstract Paint createPaint(CalEvent event);
}
