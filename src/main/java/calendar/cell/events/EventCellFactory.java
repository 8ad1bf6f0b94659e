/*
 * Wraps another CellFactory. The wrapped factory builds the cell view and the decorator then
 * adjusts it. Next, each provider/drawer pair hands the custom view its provider finds the cell's
 * events, date and drawer.
 */
package calendar.cell.events;

import android.view.View;
import android.view.ViewGroup;

import app.calendar.CalEvent;

import com.garbenor.calendar.cell.CellCustomView;

import java.util.Date;
import java.util.List;

import services.common.Tuple;

public class EventCellFactory implements CellFactory {
    private final List<Tuple<CellViewProvider, EventDrawer>> tuples;
    private final CellFactory factory;
    private final ViewDecorator decorator;

    public EventCellFactory(List<Tuple<CellViewProvider, EventDrawer>> tuples, CellFactory factory, ViewDecorator decorator) {
        this.tuples = tuples;
        this.factory = factory;
        this.decorator = decorator;
    }

    @Override
    public View createView(
            ViewGroup parent,
            Date date,
            List<CalEvent> events,
            boolean isToday,
            int monthOffset) {
        View view = factory.createView(parent, date, events, isToday, monthOffset);
        // The decorator runs before the pairs, so the custom views get their data only after
        // decoration.
        decorator.decorate(view, date, events, isToday, monthOffset);
        // Each pair binds one CellCustomView to one EventDrawer, so a cell can hold several custom
        // views drawn differently. An empty list leaves the view as the decorator left it.
        for (Tuple<CellViewProvider, EventDrawer> t : tuples) {
            CellCustomView cellView = t.getKey().getCellView(view);
            cellView.setEvents(events);
            cellView.setDate(date);
            cellView.setDrawer(t.getValue());
        }
        return view;
    }
}
