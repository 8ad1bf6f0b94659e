/*
 * Shows a horizontal strip of days backed by DayCalendarAdapter, holding one current date and a
 * set of highlighted dates. Taps arrive in onDateSelected, which logs analytics, moves the current
 * date in the adapter and forwards it to the public listener. The current date comes from saved
 * state or arguments, and the highlighted set is saved and restored with it. WeekScrollListener
 * asks the adapter for more days as scrolling nears the end of the list.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import app.ui2.DayCalendarAdapter;

import app.resources.R;

import analytics.Analytics;
import utils.DateUtils2;

public class WeekViewFragment extends Fragment implements DayCalendarAdapter.DateSelectionListener {
    public DateSelectListener listener;
    private RecyclerView.LayoutManager layoutManager;
    private DayCalendarAdapter adapter;
    private Date selectedDate;

    /**
     * selectedDate must be non-null, since its time is stored as a long.
     */
    public static WeekViewFragment newInstance(Date selectedDate) {
        WeekViewFragment fragment = new WeekViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("selectedDate", selectedDate.getTime());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A day's row position equals its day offset in the adapter; returns null when that row is not
     * currently laid out.
     */
    public View findDayView(Date date) {
        int pos = (int) adapter.getDayOffset(date);
        return layoutManager.findViewByPosition(pos);
    }

    public void selectDates(Set<Date> dates) {
        if (dates != null) {
            for (Date date : dates) {
                setDateSelected(date, true);
            }
        }
    }

    /**
     * Edits the adapter's own set in place, then redraws only that day's row, and only when its
     * offset is within the current item range. Adding a date already present or removing one
     * already absent does nothing.
     */
    public void setDateSelected(Date date, boolean selected) {
        Set<Date> selectedDates = adapter.getSelectedDates();
        if (selected && selectedDates.contains(date) || !selected && !selectedDates.contains(date)) {
            return;
        }

        if (selected) {
            selectedDates.add(date);
        } else {
            selectedDates.remove(date);
        }

        long pos = adapter.getDayOffset(date);
        if (pos >= 0 && pos < adapter.getItemCount()) {
            adapter.notifyItemChanged((int) pos);
        }
    }

    /**
     * Logs the tapped day's offset as date_position before updating the adapter and notifying the
     * listener.
     */
    @Override
    public void onDateSelected(Date date) {

        Map<String, String> params = Collections.singletonMap("date_position",
                String.valueOf(adapter.getDayOffset(date)));
        Analytics.sendEventToAnalytics(this.getClass().getSimpleName(), "WEEK_VIEW_ACTION", "DATE_CLICK",
                "com.garbenor.migraineapp.triggers_week_day_click", params);

        selectedDate = date;
        adapter.setSelectedDate(date);

        if (listener != null) listener.onDateSelected(date);
    }

    /**
     * Saved state takes precedence over arguments for the current date; the adapter is created
     * here, so it exists before onCreateView binds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
        } else if (getArguments() != null) {
            selectedDate = new Date(getArguments().getLong("selectedDate"));
        }

        adapter = new DayCalendarAdapter(selectedDate);
        adapter.setListener(this);

        // The highlighted set is restored only when it was saved by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("highlightedDates")) {
            adapter.setSelectedDates((Set<Date>) savedInstanceState.getSerializable("highlightedDates"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_view, container, false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.week_days_list);
        // reverseLayout is true, so position 0 sits at the end edge of the strip and higher
        // offsets extend toward the start.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new WeekScrollListener((LinearLayoutManager) layoutManager));

        return view;
    }

    /**
     * Refreshes today in the adapter and pulls a future selection back to today. Example: a
     * selected date of tomorrow is replaced by today and reported through onDateSelected,
     * analytics included, just like a tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.refreshToday();
        Date today = DateUtils2.getCurrentDayHeadWithTimezoneOffset();

        if (selectedDate.after(today)) {
            onDateSelected(today);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The highlighted set is saved through a cast to Serializable, so the adapter's set type
        // must be serializable.
        outState.putLong("selectedDate", selectedDate.getTime());
        outState.putSerializable("highlightedDates", (Serializable) adapter.getSelectedDates());
        super.onSaveInstanceState(outState);
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    /**
     * Extends the list of days when the last visible day gets close to the end.
     */
    public class WeekScrollListener extends RecyclerView.OnScrollListener {
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        final RecyclerView.LayoutManager layoutManager;

        public WeekScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        public void loadNextPage(int page, int total) {
            adapter.extendDays();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int total = layoutManager.getItemCount();
            int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            // A shrinking count means the list was replaced, so paging restarts from the new
            // total.
            if (total < previousTotal) {
                currentPage = 0;
                previousTotal = total;

                if (total == 0) {
                    loading = true;
                }
            }

            if (loading) {
                if (total > previousTotal) {
                    loading = false;
                    previousTotal = total;
                }
            }

            int maxThresholdPos = 5;

            if (!loading && (lastVisiblePos + maxThresholdPos) > total) {
                currentPage++;
                loadNextPage(currentPage, total);
                loading = true;
            }
        }
    }
}
