/*
 * A time amount held as a value and a TimeUnit, with default conversions to milliseconds and
 * seconds.
 */
package com.sendbird.android.auth.internal.utils;

import java.util.concurrent.TimeUnit;

public interface TimeValue {
    default long getMillis() {
        return getTimeUnit().toMillis(getValue());
    }

    default long getSeconds() {
        // TimeUnit conversion truncates, so 1500 MILLISECONDS gives 1, while 90 SECONDS gives
        // 90000 from getMillis.
        return getTimeUnit().toSeconds(getValue());
    }

    TimeUnit getTimeUnit();

    long getValue();
}
