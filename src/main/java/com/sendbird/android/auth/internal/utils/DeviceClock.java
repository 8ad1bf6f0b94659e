/*
 * Returns the current wall-clock time in epoch milliseconds, wrapped by
 * Milliseconds.constructor_impl. The public getter delegates to the private reader, which picks
 * the clock source.
 */
package com.sendbird.android.auth.internal.utils;

import android.os.Build;
import android.os.SystemClock;

public abstract class DeviceClock {
    public static final long getDeviceTimestamp() {
        return getProductionTimestamp();
    }

    // Prefers the network time on API 33+, falling back to the system clock.
    private static final long getProductionTimestamp() {
        long currentTimeMillis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                currentTimeMillis = SystemClock.currentNetworkTimeClock().millis();
            } catch (Exception e) {
                currentTimeMillis = System.currentTimeMillis();
            }
            return Milliseconds.constructor_impl(currentTimeMillis);
        }
        return Milliseconds.constructor_impl(System.currentTimeMillis());
    }
}
