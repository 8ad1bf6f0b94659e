package app.listeners;

import services.medication.DayOfWeek;
import services.medication.ReminderType;

/**
 * Told by TreatmentReminderDialogUtil's reminder dialog what the user picked; position is the
 * reminder row's index (-1 for the frequency dialog).
 */
public interface ReminderChangeListener {

    void onDialogDismissed();

    void onFrequencySelected(int frequencyValue, ReminderType type);

    void onDayTimeSelected(int position, DayOfWeek dayOfWeekValue, int hourValue, int minuteValue);

    void onTimeSelected(int position, int hourValue, int minuteValue);

    void onWeekNumberSelected(int position, int weekNumberValue);

    void onDoseSelected(int position, Double doseValue);
}
