/*
 * Draws one calendar day cell by handing its date, itself, the canvas, a box of its own size and
 * its events to an EventDrawer. The size is recorded in onSizeChanged, so drawing uses the last
 * laid-out dimensions. The setters only store values and do not request a redraw. onDraw calls the
 * drawer directly, so setDrawer must run before the first draw.
 */
package com.garbenor.calendar.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;
import java.util.List;

import calendar.cell.events.CellBounds;
import calendar.cell.events.EventDrawer;
import app.calendar.CalEvent;

public class CellCustomView extends View {

    private int heightInPixel;
    private int widthInPixel;
    EventDrawer drawer ;
    List events;
    private Date date;

    public CellCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<CalEvent> getEvents() {
        return events;
    }

    public int getHeightInPixel() {
        return heightInPixel;
    }

    public int getWidthInPixel() {
        return widthInPixel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds run from the origin to the recorded size, which stays 0 by 0 until the first
        // size change.
        drawer.draw(date, this, canvas, new CellBounds(0, 0, widthInPixel, heightInPixel),events);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before the superclass call; onDraw reads these for the cell bounds.
        this.widthInPixel = w;
        this.heightInPixel = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDrawer(EventDrawer drawer) {
        this.drawer = drawer;
    }

    public void setEvents(List<CalEvent> events) {
        this.events = events;
    }
}
