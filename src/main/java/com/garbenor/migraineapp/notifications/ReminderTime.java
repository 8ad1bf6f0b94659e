/*
 * Wraps a reminder time in epoch milliseconds, which SignupReminderNotifierImpl passes unchanged
 * to an RTC alarm.
 */
package com.garbenor.migraineapp.notifications;

public class ReminderTime {

    private long timeMillis;

    public ReminderTime(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

}
