/*
 * Paints a cell's events on a canvas, within the given bounds, for the cell's date.
 */
package calendar.cell.events;

import android.graphics.Canvas;
import android.view.View;

import app.calendar.CalEvent;

import java.util.Date;
import java.util.List;

public interface EventDrawer {
    public void draw(Date date, View view, Canvas canvas, CellBounds bounds, List<CalEvent> events);
}
