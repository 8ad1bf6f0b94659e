/*
 * Shows medication reminders as editable RecyclerView rows, whose visible sections depend on one
 * reminder type set for the whole adapter. bindRow fills the dose and then the daily time, weekday
 * and time, or week number, greying any value that is unset. Clicks on a row's sections go through
 * the holder to the listener, with the row's current index and the values to edit. None of the
 * methods that change items notify the RecyclerView, so callers must do that after addItem,
 * setItemAt, removeItemAt or clearItems.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.view.model.TreatmentReminderItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import app.locale.LocaleUtils;

import services.medication.DailyReminder;
import services.medication.DayOfWeek;
import services.medication.MedicationReminder;
import services.medication.MonthlyReminder;
import services.medication.Reminder;
import services.medication.ReminderType;
import services.medication.WeeklyReminder;

import app.listeners.ReminderEditListener;

import app.resources.R;

public class ReminderListAdapter extends RecyclerView.Adapter {
    /**
     * Holds TreatmentReminderItem objects in display order; positions here are the adapter
     * positions.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Passed to each reminder's getNextReminderDate when completed items are sorted.
     */
    private Date referenceDate;
    /**
     * Chooses which sections every row shows; it must be set before rows are bound, since
     * switching on a null enum throws.
     */
    private ReminderType reminderType;
    /**
     * While null, every click on a row is ignored.
     */
    private ReminderEditListener listener;
    private Context context;

    public ReminderListAdapter(Context context) {
        this.context = context;
    }

    private String getUnsetTimeText(boolean is24HourTimeFormat) {
        return context.getString(is24HourTimeFormat ? R.string.unsetTime24HourText : R.string.unsetTime12HourText);
    }

    private String getUnsetDoseText() {
        return context.getString(R.string.unsetDoseText);
    }

    private String getUnsetDayText(boolean is24HourTimeFormat) {
        return context.getString(is24HourTimeFormat ? R.string.unsetDay24HourText : R.string.unsetDay12HourText);
    }

    private String getUnsetWeekText() {
        return context.getString(R.string.unsetWeekText);
    }

    private Date getNextDueDate(TreatmentReminderItem item) {
        return item.getReminder().getNextReminderDate(this.referenceDate);
    }

    /**
     * Hour or minute equal to -1 means unset and gives the unset text instead of a time.
     */
    private String formatTimeOfDay(int hourOfDay, int minuteOfDay, boolean is24HourTimeFormat) {
        if (hourOfDay == -1 || minuteOfDay == -1)
            return getUnsetDayText(is24HourTimeFormat);

        // Only hour and minute matter: year, month and day are zeroed and seconds cleared, so hour
        // 14 and minute 5 give a calendar at 14:05:00.000 for DateTimeUtils.formatTime.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, 0);
        time.set(Calendar.MONTH, 0);
        time.set(Calendar.DATE, 0);
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minuteOfDay);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return DateTimeUtils.formatTime(time);
    }

    private void bindDayAndTime(ReminderRowHolder holder, DayOfWeek dayOfWeek, int hourOfDay, int minuteOfDay) {
        boolean is24HourTimeFormat = LocaleUtils.is24HourTimeFormat(context);
        // If any of day, hour or minute is missing, the whole day-and-time text is replaced by the
        // greyed unset text.
        if (dayOfWeek == null || hourOfDay == -1 || minuteOfDay == -1) {
            holder.dayText.setText(getUnsetTimeText(is24HourTimeFormat));
            holder.dayText.setTextColor(context.getResources().getColor(R.color.textInactive));
            return;
        }

        String time = formatTimeOfDay(hourOfDay, minuteOfDay, is24HourTimeFormat);
        // The enum's ordinal indexes the names array, so the array must list days in the same
        // order as DayOfWeek.
        String dayName = context.getResources().getStringArray(R.array.dayOfWeekNames)[dayOfWeek.ordinal()];
        String message = context.getResources().getString(R.string.dayAndTimeFormat);
        // The format string receives the day name first and the time second.
        String text = String.format(message, dayName, time);

        holder.dayText.setText(text);
        holder.dayText.setTextColor(context.getResources().getColor(R.color.textActive));
    }

    private void bindDose(ReminderRowHolder holder, Double dose) {
        // A null dose is shown as the greyed unset text.
        if (dose == null) {
            holder.doseText.setText(getUnsetDoseText());
            holder.doseText.setTextColor(context.getResources().getColor(R.color.textInactive));
        } else {
            // Double.toString is used, so a dose of 2 shows as 2.0; the format call only passes
            // the string through.
            String doseString = dose.toString();
            String text = String.format(Locale.getDefault(), "%s", doseString);
            holder.doseText.setText(text);
            holder.doseText.setTextColor(context.getResources().getColor(R.color.textActive));
        }
    }

    private void bindDailyTime(ReminderRowHolder holder, int hourOfDay, int minuteOfDay) {
        boolean is24HourTimeFormat = LocaleUtils.is24HourTimeFormat(context);
        // The text is set even when unset, since formatTimeOfDay then returns the unset text; only
        // the colour is chosen separately.
        String timeText = formatTimeOfDay(hourOfDay, minuteOfDay, is24HourTimeFormat);
        holder.dailyTimeText.setText(timeText);
        if (hourOfDay == -1 || minuteOfDay == -1) {
            holder.dailyTimeText.setTextColor(context.getResources().getColor(R.color.textInactive));
        } else {
            holder.dailyTimeText.setTextColor(context.getResources().getColor(R.color.textActive));
        }
    }

    private void bindWeekNumber(ReminderRowHolder holder, int weekNumber) {
        if (weekNumber > 0) {
            // Week numbers are 1-based: 1 picks the first name; the number must not exceed the
            // array's length.
            String week = context.getResources().getStringArray(R.array.weekNumberNames)[weekNumber - 1];
            holder.weekNumberText.setText(week);
            holder.weekNumberText.setTextColor(context.getResources().getColor(R.color.textActive));
        } else {
            // Zero or a negative number shows the greyed unset text.
            holder.weekNumberText.setText(getUnsetWeekText());
            holder.weekNumberText.setTextColor(context.getResources().getColor(R.color.textInactive));
        }
    }

    public void addItem(TreatmentReminderItem reminderItem) {
        items.add(reminderItem);
    }

    /**
     * Builds a new list of the completed items ordered by next due date from referenceDate; items
     * itself is left in place. Every completed item must give a non-null date, since
     * Comparator.comparing does not accept nulls.
     */
    public ArrayList getCompletedSorted() {
        ArrayList<TreatmentReminderItem> list = new ArrayList<>();
        for (int itemIndex = 0; itemIndex < getItemCount(); ++itemIndex) {
            TreatmentReminderItem reminderItem = getItemAt(itemIndex);
            if (reminderItem.isReminderCompleted()) {
                list.add(reminderItem);
            }
        }
        Collections.sort(list, Comparator.comparing(item -> getNextDueDate(item)));
        return list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever an item before it is added or removed.
        return position;
    }

    public TreatmentReminderItem getItemAt(int index) {
        return (TreatmentReminderItem) items.get(index);
    }

    /**
     * The item's reminder must be the subtype that matches reminderType, or the casts below throw;
     * an unknown type leaves the section visibility as the recycled row had it.
     */
    public void bindRow(ReminderRowHolder holder, int position) {
        TreatmentReminderItem reminderItem = getItemAt(position);
        MedicationReminder medicationReminder = reminderItem.getMedicationReminder();

        bindDose(holder, medicationReminder.getDose());

        Reminder reminder;
        switch (this.reminderType) {
            case DAILY:
                reminder = medicationReminder.getReminder();
                holder.weeklyRow.setVisibility(View.GONE);
                holder.monthlyRow.setVisibility(View.GONE);
                holder.dailyRow.setVisibility(View.VISIBLE);
                bindDailyTime(holder, ((DailyReminder) reminder).getHour(),
                        ((DailyReminder) reminder).getMinute());
                break;
            case WEEKLY:
                reminder = medicationReminder.getReminder();
                holder.weeklyRow.setVisibility(View.VISIBLE);
                holder.monthlyRow.setVisibility(View.GONE);
                holder.dailyRow.setVisibility(View.GONE);
                bindDayAndTime(holder, ((WeeklyReminder) reminder).getDayOfWeek(),
                        ((WeeklyReminder) reminder).getHour(),
                        ((WeeklyReminder) reminder).getMinute());
                break;
            case MONTHLY:
                reminder = medicationReminder.getReminder();
                // Monthly reuses the weekly row for its day and time and adds the week-number row
                // below it.
                holder.weeklyRow.setVisibility(View.VISIBLE);
                holder.monthlyRow.setVisibility(View.VISIBLE);
                holder.dailyRow.setVisibility(View.GONE);
                bindDayAndTime(holder, ((MonthlyReminder) reminder).getDayOfWeek(),
                        ((MonthlyReminder) reminder).getHour(),
                        ((MonthlyReminder) reminder).getMinute());
                bindWeekNumber(holder, ((MonthlyReminder) reminder).getWeekNumber());
                break;
        }
    }

    @Override
    public ReminderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given so its layout parameters apply, but attaching is left to the
        // RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminderRowLayout, parent, false);
        return new ReminderRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ReminderRowHolder) holder, position);
    }

    public void clearItems() {
        items.clear();
    }

    public void removeItemAt(int editedIndex) {
        items.remove(editedIndex);
    }

    public void setListener(ReminderEditListener callback) {
        this.listener = callback;
    }

    public void setReminderType(ReminderType reminderType) {
        this.reminderType = reminderType;
    }

    public void setReferenceDate(Date referenceDate) {
        this.referenceDate = referenceDate;
    }

    public void setItemAt(int itemIndex, TreatmentReminderItem reminderItem) {
        items.set(itemIndex, reminderItem);
    }

    /**
     * Inner, not static, so its click handlers can read items, listener and reminderType of the
     * adapter.
     */
    class ReminderRowHolder extends RecyclerView.ViewHolder {
        final View container;
        final TextView doseText;
        final View weeklyRow;
        final TextView dayText;
        final TextView timeText;
        final View monthlyRow;
        final TextView weekNumberText;
        final TextView weekNumberLabel;
        final View dailyRow;
        final TextView dailyTimeText;
        final TextView doseLabel;
        final TextView titleText;

        public ReminderRowHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.containerId);
            doseText = itemView.findViewById(R.id.doseTextId);
            titleText = itemView.findViewById(R.id.titleTextId);
            weeklyRow = itemView.findViewById(R.id.weeklyRowId);
            dayText = itemView.findViewById(R.id.dayTextId);
            timeText = itemView.findViewById(R.id.timeTextId);
            monthlyRow = itemView.findViewById(R.id.monthlyRowId);
            weekNumberText = itemView.findViewById(R.id.weekNumberTextId);
            weekNumberLabel = itemView.findViewById(R.id.weekNumberLabelId);
            dailyRow = itemView.findViewById(R.id.dailyRowId);
            dailyTimeText = itemView.findViewById(R.id.dailyTimeTextId);

            doseLabel = itemView.findViewById(R.id.doseLabelId);

            // Styled with the application context, not the adapter's.
            UiUtils.formatArrowText(MainApplication.getContext(), titleText);
            UiUtils.formatArrowText(MainApplication.getContext(), timeText);
            UiUtils.formatArrowText(MainApplication.getContext(), weekNumberLabel);
            UiUtils.formatArrowText(MainApplication.getContext(), doseLabel);

            // Each handler reads the row's position at click time, so a recycled holder reports
            // the item it currently shows.
            container.setOnClickListener(view -> this.onDoseClicked(this, view));

            weeklyRow.setOnClickListener(view -> this.onWeeklyClicked(this, view));
            monthlyRow.setOnClickListener(view -> this.onMonthlyClicked(this, view));
            dailyRow.setOnClickListener(view -> this.onDailyClicked(this, view));
        }

        private void onDoseClicked(ReminderRowHolder holder, View view) {
            if (listener == null) {
                return;
            }
            int itemIndex = holder.getAdapterPosition();
            // NO_POSITION means the row is not currently bound to an item, so the click is
            // dropped.
            if (itemIndex == RecyclerView.NO_POSITION) return;
            TreatmentReminderItem reminderItem = (TreatmentReminderItem) items.get(itemIndex);
            listener.onDoseClicked(itemIndex, reminderItem.getDose());
        }

        private void onWeeklyClicked(ReminderRowHolder holder, View view) {
            if (listener == null) {
                return;
            }
            DayOfWeek dayOfWeek;
            int hourOfDay;
            int minuteOfDay;

            int itemIndex = holder.getAdapterPosition();
            if (itemIndex == RecyclerView.NO_POSITION) return;
            TreatmentReminderItem item = (TreatmentReminderItem) items.get(itemIndex);
            // The weekly row is shown for both weekly and monthly types, so anything other than
            // WEEKLY is read as a MonthlyReminder.
            if (reminderType == ReminderType.WEEKLY) {
                WeeklyReminder reminder = (WeeklyReminder) item.getReminder();
                dayOfWeek = reminder.getDayOfWeek();
                hourOfDay = reminder.getHour();
                minuteOfDay = reminder.getMinute();
            } else {
                MonthlyReminder reminder = (MonthlyReminder) item.getReminder();
                dayOfWeek = reminder.getDayOfWeek();
                hourOfDay = reminder.getHour();
                minuteOfDay = reminder.getMinute();
            }
            listener.onDayTimeClicked(itemIndex, dayOfWeek, hourOfDay, minuteOfDay);
        }

        private void onMonthlyClicked(ReminderRowHolder holder, View view) {
            if (listener == null) {
                return;
            }

            int itemIndex = holder.getAdapterPosition();
            if (itemIndex == RecyclerView.NO_POSITION) return;
            TreatmentReminderItem item = (TreatmentReminderItem) items.get(itemIndex);
            // The monthly row is only visible for the monthly type, so the item's reminder is
            // taken to be a MonthlyReminder.
            MonthlyReminder reminder = (MonthlyReminder) item.getReminder();
            listener.onWeekNumberClicked(itemIndex, reminder.getWeekNumber());
        }

        private void onDailyClicked(ReminderRowHolder holder, View view) {
            if (listener == null) {
                return;
            }

            int itemIndex = holder.getAdapterPosition();
            if (itemIndex == RecyclerView.NO_POSITION) return;
            TreatmentReminderItem item = (TreatmentReminderItem) items.get(itemIndex);
            // Uses the hour and minute from the base Reminder, so no subtype cast is needed.
            Reminder reminder = item.getReminder();
            listener.onTimeClicked(itemIndex, reminder.getHour(), reminder.getMinute());
        }
    }
}
