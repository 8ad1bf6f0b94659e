/*
 * Shows a list of days counted backward from today and lets the user pick one. getDateAt maps a
 * position to a date and getDayOffset maps a date back to a position, both anchored on the shared
 * today field and startIndex. Each row takes its colors from its distance in days to selectedDate,
 * and its header shows the month name instead of the weekday when the row is outside the selected
 * month. setSelectedDate and refreshToday decide which rows to rebind, and extendDays appends 21
 * older days.
 */
package app.ui2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import utils.DateUtils2;

public class DayCalendarAdapter extends RecyclerView.Adapter<DayCalendarAdapter.DayViewHolder> {

    /**
     * Position 1 is today, so position 0 (tomorrow) falls below this bound and is drawn grey
     * without a click listener.
     */
    private final int startIndex;
    private final int endIndex;
    private final SimpleDateFormat weekdayFormat;
    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat dayFormat;
    private Date selectedDate;
    private Date today;
    /**
     * Days drawn with the filled marker. Lookup uses Date.equals, which compares exact
     * milliseconds, so entries must equal the timestamps getDateAt produces.
     */
    private Set<Date> selectedDates = new HashSet<>();
    private int dayCount = 21;
    private DateSelectionListener listener;

    public interface DateSelectionListener {
        void onDateSelected(Date date);
    }

    /**
     * Keeps the date and listener from its last bind, so a click reports the date this row
     * currently shows.
     */
    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView headerText;
        private final TextView dayText;
        private final View root;
        private Date date;
        private DateSelectionListener listener;


        public DayViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            headerText = (TextView) itemView.findViewById(R.id.dayHeader);
            dayText = (TextView) itemView.findViewById(R.id.dayText);
        }


        public void bind(Date date, Date selectedDate, int index, DateSelectionListener listener) {
            this.date = date;
            this.listener = listener;

            Date dateWithoutTime = DateUtils2.getDayPartOfADate(date);
            // Whole days from this row's date to the selected day, positive for earlier days.
            // Example: selected 10th and row 7th gives 3, while row 12th gives -2.
            long offset = (DateUtils2.getDayPartOfADate(selectedDate).getTime() - dateWithoutTime.getTime()) / 86400000L;

            // Offset 0, the selected day, gets its own color pair. Offsets 1 to 7 fade through the
            // colorForIndex palette, and any other offset gets 0, which is fully transparent.
            int headerColor = colorForIndex((int) offset);
            int headerTextColor = colorForHighlight((int) offset);
            headerText.setTextColor(headerTextColor);
            dayText.setTextColor(headerTextColor);

            // Because the header depends on the selected month, setSelectedDate rebinds every row
            // when the month changes.
            if (DateUtils2.isSameMonth(date, selectedDate)) {
                headerText.setText(weekdayFormat.format(date));
            } else {
                headerText.setText(monthFormat.format(date));
            }
            dayText.setText(dayFormat.format(date));

            if (selectedDates != null && selectedDates.contains(date)) {
                // The resource is set first so that getBackground returns the marker drawable,
                // whose fill is then tinted. The cast requires that drawable to be a
                // GradientDrawable.
                dayText.setBackgroundResource(R.drawable.SELECTED_DAY_BACKGROUND);
                dayText.setTextColor(Color.WHITE);

                ((GradientDrawable) dayText.getBackground()).setColor(headerTextColor);
            } else {
                dayText.setBackgroundResource(0);
            }

            // The click listener is cleared explicitly because holders are reused at other
            // positions.
            if (index < startIndex || index > endIndex) {
                root.setBackgroundColor(Color.LTGRAY);
                root.setOnClickListener(null);
            } else {
                root.setBackgroundColor(headerColor);
                root.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onDateSelected(date);
            }
        }
    }

    public DayCalendarAdapter(Date selectedDate) {
        this.selectedDate = DateUtils2.getTimestampDayHead(selectedDate);
        this.weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

        this.weekdayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.monthFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.dayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        this.today = DateUtils2.getCurrentDayHeadWithTimezoneOffset();

        this.startIndex = 1;
        this.endIndex = Integer.MAX_VALUE;
    }

    private Date getDateAt(int index) {
        // Each position above startIndex is one day earlier than the one before. With startIndex
        // 1, position 3 is two days ago and position 0 is tomorrow.
        return DateUtils2.getDateOffsettedByDays(today, -(index - startIndex));
    }

    private int colorForIndex(int index) {
        switch (index) {
            case 0:
                return Color.parseColor("#3B6376");
            case 1:
                return Color.parseColor("#EB8C81");
            case 2:
                return Color.parseColor("#EFA394");
            case 3:
                return Color.parseColor("#EFCBC4");
            case 4:
            case 5:
            case 6:
            case 7:
                return Color.parseColor("#CEDFE0");
            default:
                return 0;
        }
    }

    private int colorForHighlight(int index) {
        if (index == 0) {
            return Color.parseColor("#47C8B9");
        } else {
            return Color.parseColor("#3B6376");
        }
    }

    @Override
    public int getItemCount() {
        return dayCount;
    }

    public Set<Date> getSelectedDates() {
        return selectedDates;
    }

    /**
     * Returns the list position of the given date, or -1 for a null date.
     */
    public long getDayOffset(Date date) {
        if (date == null) {
            return -1;
        }

        Date day = DateUtils2.getDayPartOfADate(date);
        // Inverse of getDateAt. Example: for yesterday the difference is one day, giving 1 + 1 =
        // 2, and getDateAt(2) is yesterday again.
        long millis = DateUtils2.getDayPartOfADate(today).getTime() - day.getTime();
        return millis / 86400000L + startIndex;
    }

    public void extendDays() {
        dayCount += 21;

        // The new rows begin at the old count, which is dayCount - 21 after the increment.
        notifyItemRangeInserted(dayCount - 21, 21);
    }

    @Override
    public void onBindViewHolder(DayCalendarAdapter.DayViewHolder holder, int position) {
        bindDay(holder, position);
    }

    public void bindDay(DayViewHolder holder, int index) {
        Date value = getDateAt(index);

        holder.bind(value, selectedDate, index, listener);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View base = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dayItemLayout, parent, false);

        DayViewHolder holder = new DayViewHolder(base);

        return holder;
    }

    public void setSelectedDates(Set<Date> selectedDates) {
        // Stored as given, without a copy and without a notify, so rows show the new set only when
        // they are next bound.
        this.selectedDates = selectedDates;
    }

    public void setListener(DateSelectionListener listener) {
        // Holders receive the listener during bind, so rows already on screen keep the previous
        // listener until they rebind.
        this.listener = listener;
    }

    /**
     * Moves "today" to the current day and refreshes the list if the day has changed.
     */
    public void refreshToday() {
        Date newToday = DateUtils2.getCurrentDayHeadWithTimezoneOffset();

        // Once today moves, every position maps to a different date, so the whole list rebinds.
        if (!today.equals(newToday)) {
            today = newToday;
            notifyDataSetChanged();
        }
    }


    public void setSelectedDate(Date date) {
        // Both offsets are computed before selectedDate is replaced, because the rows around the
        // old selection need redrawing too. A null date gives -1.
        int oldOffset = (int) getDayOffset(selectedDate);
        int newOffset = (int) getDayOffset(date);
        boolean monthChanged = selectedDate != null && date != null
                && !DateUtils2.isSameMonth(selectedDate, date);

        selectedDate = date;

        // Headers depend on the selected month, so a month change refreshes every row.
        if (monthChanged) {
            notifyDataSetChanged();
            return;
        }

        if (oldOffset != -1) {
            // The rebind window runs from seven rows before to seven rows after the position,
            // clipped to 0 and dayCount, since colors vary up to seven days away. Example: offset
            // 3 with 21 rows rebinds positions 0 through 10.
            int start = oldOffset >= 7 ? oldOffset - 7 : 0;
            int end = Math.min(oldOffset + 8, dayCount);

            notifyItemRangeChanged(start, end - start);
        }

        if (newOffset != -1) {
            int start = newOffset >= 7 ? newOffset - 7 : 0;
            int end = Math.min(newOffset + 8, dayCount);

            notifyItemRangeChanged(start, end - start);
        }
    }
}
