package com.garbenor.migraineapp.util;

import java.util.Calendar;
import java.util.Date;

/** Time-of-day helpers. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The same moment with its seconds and milliseconds set to zero. */
    public static Date removeSecondsFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
