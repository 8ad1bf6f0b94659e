package com.sendbird.android.auth.internal.utils;

import java.util.concurrent.TimeUnit;

public interface TimeValue {
    default long getMillis() {
        return Milliseconds.constructor_impl(getTimeUnit().toMillis(getValue()));
    }

    /**
     * TimeUnit truncates toward zero, so 1500 ms yields 1 second, not 2.
     */
    default long getSeconds() {
        return Seconds.constructor_impl(getTimeUnit().toSeconds(getValue()));
    }

    TimeUnit getTimeUnit();

    long getValue();
}
