/*
 * Contract to schedule and cancel a medication reminder, with no arguments.
 */
package com.garbenor.migraineapp.notifications;

public interface MedicationReminderNotifier {

    void scheduleReminder();

    void cancelReminder();
}
