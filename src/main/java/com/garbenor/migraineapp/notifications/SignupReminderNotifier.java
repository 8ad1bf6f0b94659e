/*
 * Contract to schedule the signup reminder for a given time and to cancel it.
 */
package com.garbenor.migraineapp.notifications;

public interface SignupReminderNotifier {
    void cancelReminder();

    void scheduleReminder(ReminderTime reminderTime);
}
