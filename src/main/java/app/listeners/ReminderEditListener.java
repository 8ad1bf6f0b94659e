package app.listeners;

import services.medication.DayOfWeek;

/**
 * Told by ReminderListAdapter which part of which reminder row the user taps to edit; position is
 * the row's reminder index.
 */
public interface ReminderEditListener {

    void onDoseClicked(int position, Double doseValue);

    void onTimeClicked(int position, int hourValue, int minuteValue);

    void onDayTimeClicked(int position, DayOfWeek dayOfWeekValue, int hourValue, int minuteValue);

    void onWeekNumberClicked(int position, int weekNumberValue);
}
