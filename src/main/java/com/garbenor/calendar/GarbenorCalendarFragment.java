/*
 * Extends Caldroid's month calendar with event loading and custom cells. getInstance sets up the
 * fragment: it builds a DayCache over the event source, refreshes it around the given date, stores
 * Caldroid's arguments, and installs a listener that redraws selected cells and reacts to month
 * swipes. A month load runs as an AsyncTask on the supplied executor. loadingDate marks a load in
 * progress, and queuedDate keeps the latest month requested meanwhile, which loads next. The grid
 * adapter reads the event store, current date and shared viewDateMap from this fragment. Results
 * go out through the CalendarCallback.
 */
package com.garbenor.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import calendar.cell.events.CellFactory;
import calendar.cell.events.ViewDecorator;
import app.dayrange.DateRangeSource;
import app.dayrange.DayCache;
import app.calendar.CalendarCallback;
import utils.DateUtils2;

public class GarbenorCalendarFragment extends CaldroidFragment {
    private CellFactory cellViewFactory;
    CalendarCellAdapter cellAdapter;
    private ViewDecorator cellRenderer;
    /**
     * Mid-month Calendar that centres the loaded month window and drives the title.
     */
    private Calendar selectedDate;
    /**
     * Non-null exactly while a background load is running.
     */
    private Calendar loadingDate;
    /**
     * Latest month requested during a running load; each request overwrites the previous one.
     */
    private Calendar queuedDate;
    /**
     * Total months of the window; half of it, rounded down, lies on each side of selectedDate.
     */
    private int monthsRange;
    private DayCache eventStore;
    private Date currentDate;
    private CalendarCallback listener;

    private Executor executor;

    /**
     * Cell views last drawn as selected or current, keyed by view, so that a new selection can
     * redraw the others as unselected.
     */
    private final Map<View, Date> viewDateMap = new HashMap<>();

    static void startLoad(GarbenorCalendarFragment garbenorCalendarFragment, Calendar calendar) {
        garbenorCalendarFragment.loadEventsInBackground(calendar);
    }

    /**
     * Returns the centre month plus rangeHalf clones on each side. For example, range 5 around 15
     * March yields Jan through May, each on the 15th.
     */
    private Set getMonthsAround(Calendar monthsToInclude) {
        // Integer division, so ranges 4 and 5 both give 2 months per side.
        final int rangeHalf = monthsRange / 2;
        final Set months = new HashSet<>();
        months.add(monthsToInclude);
        for (int i = 1; i <= rangeHalf; i++) {
            Calendar later = ((Calendar) monthsToInclude.clone());
            later.add(Calendar.MONTH, i);
            months.add(later.clone());
            Calendar earlier = ((Calendar) monthsToInclude.clone());
            earlier.add(Calendar.MONTH, -i);
            months.add(earlier.clone());
        }
        return months;
    }



    public enum CalendarViewType {
        MONTHLY
    }


    public static GarbenorCalendarFragment getInstance(CalendarCallback listener,
                                                      DateRangeSource eventProvider,
                                                      CellFactory cellViewFactory,
                                                      Calendar date,
                                                      ViewDecorator cellRenderer,
                                                      final ViewDecorator singleCellRenderer,
                                                      int range,
                                                      int themeResId,
                                                      CalendarViewType viewType,
                                                      Executor executor){
        final GarbenorCalendarFragment fragment = new GarbenorCalendarFragment();
        fragment.setMonthsRange(range);
        if (viewType == null || viewType.equals(CalendarViewType.MONTHLY)) {
            // The size argument grows by 31 per month of range beyond one; range 3 gives 2*31+58 =
            // 120.
            fragment.setEventStore(new DayCache(eventProvider, (range - 1) * 31 + 58));
            Calendar monthsToStartLoading = (Calendar) date.clone();
            // Anchors on the 15th, so each Calendar stands for its month; only year and month are
            // compared later.
            monthsToStartLoading.set(Calendar.DAY_OF_MONTH, 15);
            fragment.getEventStore().refresh(DateUtils2.getDateInUTC(monthsToStartLoading));
            fragment.setSelectedDate(monthsToStartLoading);
        }
        fragment.executor = executor;
        fragment.setListener(listener);
        fragment.setCellViewFactory(cellViewFactory);
        fragment.setCellRenderer(cellRenderer);

        Bundle args = new Bundle();
        // Caldroid's month argument is 1-based.
        args.putInt("month", date.get(Calendar.MONTH) + 1);
        args.putInt("year", date.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        // The week starts on the default locale's first day.
        args.putInt("startDayOfWeek", Calendar.getInstance().getFirstDayOfWeek());
        args.putInt("themeResource", themeResId);
        fragment.setArguments(args);

        fragment.setCaldroidListener(new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Redraws the tapped cell as selected. Removing it from the map first keeps the
                // loop below from redrawing it as unselected. Events are passed as null on this
                // path.
                singleCellRenderer.decorate(view, date, null, true, fragment.getMonth());
                Map<View, Date> dateMap = fragment.getViewDateMap();
                dateMap.remove(view);
                dateMap.forEach((v, d) -> {
                    if (!d.equals(date)) {
                        singleCellRenderer.decorate(v, d, null, false, fragment.getMonth());
                    }
                });
                dateMap.put(view, date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The adapter compares this stored value with each cell's UTC date to decide which
                // cell is selected.
                fragment.setCurrentDate(DateUtils2.getDateInUTC(cal));
                Calendar calendarToLoadEventsFor = Calendar.getInstance();
                calendarToLoadEventsFor.setTime(date);
                // The end bound is the following calendar day, so the store is asked for a one-day
                // span.
                calendarToLoadEventsFor.add(Calendar.DAY_OF_MONTH, 1);
                fragment.setSelectedDate(cal);
                fragment.getListener().onDayClicked(view, date, fragment.getEventStore().getEntriesBetween(DateUtils2.getDateInUTC(cal), DateUtils2.getDateInUTC(calendarToLoadEventsFor)));
            }

            @Override
            public void onChangeMonth(int month, int year) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MONTH, month-1);
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.DAY_OF_MONTH, 15);
                boolean outsideMonths = fragment.isOutsideMonths(cal);
                fragment.getListener().onMonthChanged(cal);
                // During a load, a month inside the current window starts nothing. A month outside
                // it clears the listener's data and becomes the next queued load.
                if (fragment.isLoading()) {
                    if (outsideMonths) {
                        fragment.notifyListener();
                        fragment.setQueuedDate(cal);
                    }
                    return;
                }

                // With no load running, a load always starts; data is cleared first only for a
                // month outside the window.
                if (outsideMonths) {
                    fragment.notifyListener();
                }
                startLoad(fragment, cal);
            }
        });

        fragment.setCurrentDate(DateUtils2.getDateInUTC(date));
        return fragment;

    }

    /**
     * Clears the queue and marks loading before the task starts, so swipes arriving meanwhile are
     * queued and do not start parallel loads.
     */
    private void loadEventsInBackground(final Calendar newDate) {
        setQueuedDate(null);
        setLoadingDate(newDate);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... none) {
                // Runs off the main thread and passes the Calendar's own instant, whereas
                // getInstance passes DateUtils2.getDateInUTC of its date.
                getEventStore().refresh(newDate.getTime());
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean updated) {
                // Runs on the main thread. It re-centres the window on the loaded month and
                // updates the title.
                setSelectedDate(newDate);

                // a month requested while loading is loaded next
                if (getQueuedDate() != null) {
                    // Chains to the queued month, which sets loadingDate again; refresh and
                    // notifications wait until a load ends with nothing queued.
                    startLoad(GarbenorCalendarFragment.this, getQueuedDate());
                } else {
                    setLoadingDate(null);
                    GarbenorCalendarFragment.this.refreshView();
                    notifyCalendarUpdated();
                    getListener().onMonthChanged(newDate);
                }
            }
        }.executeOnExecutor(this.executor);
    }

    /**
     * Caldroid's onDetach clears Fragment.mChildFragmentManager by reflection, a fix for the old
     * support library; the AndroidX fragment reads that field right after onDetach, so it is put
     * back.
     */
    @Override
    public void onDetach() {
        // Captured before super.onDetach, which clears the field.
        androidx.fragment.app.FragmentManager children = getChildFragmentManager();
        super.onDetach();
        try {
            java.lang.reflect.Field field = androidx.fragment.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, children);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown unchecked, so detaching fails rather than
            // continuing with a null manager.
            throw new RuntimeException(e);
        }
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Caldroid asks for one adapter per month page, and cellAdapter keeps only the latest one.
        cellAdapter = new CalendarCellAdapter(getActivity(), month, year, getCaldroidData(), extraData, eventStore, cellViewFactory, cellRenderer, this);
        return cellAdapter;
    }

    @Override
    protected void refreshMonthTitleTextView() {
        // Until a month is selected, Caldroid's own title is used.
        if (this.selectedDate == null) {
            super.refreshMonthTitleTextView();
            return;
        }

        final long millis = this.selectedDate.getTimeInMillis();
        // The same start and end millis format one date showing month and year without the day.
        String newHeaderValue = DateUtils.formatDateRange(getActivity(), new Formatter(Locale.getDefault()), millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY).toString();
        // Guards substring on an empty result; otherwise the first character is upper-cased for
        // the default locale.
        if (!newHeaderValue.isEmpty()) {
            newHeaderValue = newHeaderValue.substring(0,1).toUpperCase(Locale.getDefault())+newHeaderValue.substring(1);
        }
        TextView titleView = getMonthTitleTextView();
        if (titleView != null) {
            titleView.setText(newHeaderValue);
            // Padding and margin are raw pixels, not dp.
            titleView.setPadding(0, 10, 0, 10);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.bottomMargin = 15;
            titleView.setLayoutParams(layoutParams);
        }
    }

    void notifyListener() {
        getListener().onDataCleared();
    }

    CalendarCallback getListener() {
        return this.listener;
    }

    public Date getCurrentDate() {
        return this.currentDate;
    }

    public Map<View, Date> getViewDateMap() {
        return this.viewDateMap;
    }

    public DayCache getEventStore() {
        return this.eventStore;
    }

    public Calendar getQueuedDate() {
        return this.queuedDate;
    }

    boolean isLoading() {
        return this.loadingDate != null;
    }

    /**
     * Returns false as soon as cal's year and month match a month in the window around
     * selectedDate, and true otherwise; days are ignored. With range 5 and March selected, June is
     * outside. selectedDate moves only when a load finishes or a day is tapped.
     */
    boolean isOutsideMonths(Calendar cal) {
        boolean isOutside = true;
        Iterator it = this.getMonthsAround(this.selectedDate).iterator();
        while (it.hasNext()) {
            Calendar calendar = (Calendar) it.next();
            if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                isOutside = false;
                break;
            }
        }
        return isOutside;
    }

    void setMonthsRange(int monthsRange) {
        this.monthsRange = monthsRange;
    }

    void setListener(CalendarCallback calendarCallback) {
        this.listener = calendarCallback;
    }

    public void setCellRenderer(ViewDecorator cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public void setCellViewFactory(CellFactory cellViewFactory) {
        this.cellViewFactory = cellViewFactory;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Every change of selected month also rewrites the title.
     */
    void setSelectedDate(Calendar cal) {
        this.selectedDate = cal;
        refreshMonthTitleTextView();
    }

    void setLoadingDate(Calendar cal) {
        this.loadingDate = cal;
    }

    void setEventStore(DayCache eventStore) {
        this.eventStore = eventStore;
    }

    void setQueuedDate(Calendar cal) {
        this.queuedDate = cal;
    }

    void notifyCalendarUpdated() {
        getListener().onCalendarRefreshed();
    }

}
