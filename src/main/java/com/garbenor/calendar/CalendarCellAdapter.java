/*
 * Builds each day cell of a Caldroid month grid. For a grid position it turns the day into a UTC
 * midnight Date and asks the event source for entries up to the next midnight. It then either
 * creates a new view through the factory or redecorates the recycled one. When the day equals the
 * fragment's current date, the view is recorded in the fragment's shared view-to-date map and the
 * fragment's listener gets a day click. Every call also sizes the fragment's month arrow buttons
 * and sets their side margins.
 */
package com.garbenor.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import calendar.cell.events.CellFactory;
import calendar.cell.events.ViewDecorator;
import app.dayrange.DateRangeSource;
import app.calendar.CalEvent;

class CalendarCellAdapter extends CaldroidGridAdapter {

    private final CellFactory cellViewFactory;
    private final GarbenorCalendarFragment fragment;
    private final ViewDecorator cellRenderer;
    private final DateRangeSource eventProvider;

    public CalendarCellAdapter(Context context, int month, int year,
                               Map<String, Object> caldroidData,
                               Map<String, Object> extraData,
                               DateRangeSource eventProvider,
                               CellFactory cellViewFactory,
                               ViewDecorator cellRenderer,
                               GarbenorCalendarFragment fragment) {
        super(context, month, year, caldroidData, extraData);
        this.cellViewFactory = cellViewFactory;
        this.cellRenderer = cellRenderer;
        this.eventProvider = eventProvider;
        this.fragment = fragment;
    }

    /**
     * Returns midnight UTC of the calendar day. date4j months are 1-based and Calendar.MONTH is
     * 0-based, so 2024-03-05 sets MONTH 2 and gives 2024-03-05T00:00Z. All time fields are zeroed,
     * so the clock time of getInstance does not leak in.
     */
    private static Date getDateInUTC(DateTime hd) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        cal.set(Calendar.YEAR, hd.getYear());
        cal.set(Calendar.MONTH, hd.getMonth()-1);
        cal.set(Calendar.DAY_OF_MONTH, hd.getDay());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Converts dp to pixels with the fragment's display density, truncating the float; for example
     * 24dp at density 1.5 gives 36.
     */
    private int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes Caldroid's list of grid dates, which holds date4j DateTime values.
        DateTime date = (DateTime) datetimeList.get(position);
        Date dateInUtc = getDateInUTC(date);
        Date nextDateInUtc = getDateInUTC(date.plusDays(1));
        // Exact Date equality, so the cell is selected only when the fragment's current date is
        // this same UTC midnight instant.
        boolean isCardSelected = dateInUtc.equals(fragment.getCurrentDate());
        // With no event source, cells get an empty list rather than null.
        List<CalEvent> events = eventProvider != null ? eventProvider.getEntriesBetween(dateInUtc, nextDateInUtc) : new ArrayList<>() ;
        View cellView = convertView;
        // The factory runs only when there is no view to reuse; a recycled view is redecorated in
        // place.
        if (cellView == null && cellViewFactory != null) {
            cellView = cellViewFactory.createView(parent, dateInUtc, events, isCardSelected, fragment.getMonth());
        } else if (cellRenderer != null) {
            cellRenderer.decorate(convertView, dateInUtc, events, isCardSelected, fragment.getMonth());
        }
        if (isCardSelected) {
            // The reported date uses the device's default time zone for this day, unlike the UTC
            // key used for lookups and selection.
            Date selectedDate = new Date(date.getMilliseconds(TimeZone.getDefault()));
            Map dateMap = fragment.getViewDateMap();
            dateMap.put(cellView, selectedDate);
            fragment.getListener().onDayClicked(cellView, selectedDate, events);
        }
        int top = cellView.getPaddingTop();
        int left = cellView.getPaddingLeft();
        int bottom = cellView.getPaddingBottom();
        int right = cellView.getPaddingRight();
        cellView.setPadding(left, top, right, bottom);
        // Both arrows become 24dp squares, each inset from its outer edge by a fifth of the header
        // row's width; a 1000px row gives 200px margins. Before layout the row width is 0, so the
        // margins are 0.
        int desiredWidthInPixel = dpToPixels(24);
        View prevButton = fragment.getLeftArrowButton();
        View parentView = (View) prevButton.getParent();
        int parentWidth = parentView.getWidth();
        int desiredPadding = parentWidth/5;
        ViewGroup.MarginLayoutParams prevButtonParams = (ViewGroup.MarginLayoutParams) prevButton.getLayoutParams();
        prevButtonParams.width = desiredWidthInPixel;
        prevButtonParams.height = desiredWidthInPixel;
        prevButtonParams.leftMargin = desiredPadding;
        prevButton.setLayoutParams(prevButtonParams);
        View nextButton = fragment.getRightArrowButton();
        // The right arrow may be absent and is then left as is.
        if (nextButton != null) {
            ViewGroup.MarginLayoutParams nextButtonParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
            nextButtonParams.width = desiredWidthInPixel;
            nextButtonParams.height = desiredWidthInPixel;
            nextButtonParams.rightMargin = desiredPadding;
            nextButton.setLayoutParams(nextButtonParams);
        }
        return cellView;
    }
}
