package com.garbenor.migraineapp.util;

import java.text.NumberFormat;

/**
 * Formats a count of days, such as the days of a period, as a number in the device locale.
 */
public final class DaysFormatter {

    private DaysFormatter() {
    }

    public static String format(Long days) {
        return NumberFormat.getInstance().format(days);
    }
}
