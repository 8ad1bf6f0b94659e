/*
 * Contract to schedule, cancel and show a doctor appointment reminder by event name.
 */
package com.garbenor.migraineapp.notifications;

public interface DoctorAppointmentReminderNotifier {

    void cancelReminder();

    void scheduleReminder();

    void showReminder(String eventName);
}
