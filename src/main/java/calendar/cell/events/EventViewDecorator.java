/*
 * Decorator that first lets its delegate decorate a cell view. Then, for each provider/drawer
 * pair, it gives the CellCustomView that provider finds the cell's events, date and drawer, and
 * returns the view it was given.
 */
package calendar.cell.events;

import android.view.View;

import app.calendar.CalEvent;

import com.garbenor.calendar.cell.CellCustomView;

import java.util.Date;
import java.util.List;

import services.common.Tuple;

public class EventViewDecorator implements ViewDecorator {
    private final List<Tuple<CellViewProvider, EventDrawer>> tuples;
    private final ViewDecorator delegate;

    public EventViewDecorator(List<Tuple<CellViewProvider, EventDrawer>> tuples,
                              ViewDecorator delegate) {
        this.tuples = tuples;
        this.delegate = delegate;
    }

    @Override
    public View decorate(View view, Date date, List<CalEvent> events, boolean isToday, int monthOffset) {
        // The delegate runs first, so the assignments below come after any changes it makes to the
        // view.
        delegate.decorate(view, date, events, isToday, monthOffset);
        for (Tuple<CellViewProvider, EventDrawer> t : tuples) {
            CellCustomView cellView = t.getKey().getCellView(view);
            cellView.setEvents(events);
            cellView.setDate(date);
            cellView.setDrawer(t.getValue());
        }
        return view;
    }
}
