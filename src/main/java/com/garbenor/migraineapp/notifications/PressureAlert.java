package com.garbenor.migraineapp.notifications;

/**
 * The daily pressure alert: the time of day it is shown at and whether it is on.
 */
public class PressureAlert {

    private final int hour;
    private final int minute;
    private final boolean enabled;

    public PressureAlert(int hour, int minute, boolean enabled) {
        this.hour = hour;
        this.minute = minute;
        this.enabled = enabled;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
