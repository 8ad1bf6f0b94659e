package com.garbenor.service.sensorstracking.sensors;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * The kind of clock a sensor timestamp comes from, told apart by its size: milliseconds or
 * nanoseconds, since boot or since the epoch.
 */
public enum TimestampType {
    BOOT_TIME_MILLIS,
    BOOT_TIME_NANOS,
    CURRENT_TIME_MILLIS,
    CURRENT_TIME_NANOS,
    UNKNOWN;

    // Uptimes up to this long count as time since boot; epoch stamps are far larger.
    private static final long MAX_UPTIME_MILLIS = TimeUnit.DAYS.toMillis(3 * 365);
    // Epoch milliseconds stay below this bound until the year 2286.
    private static final long MAX_EPOCH_MILLIS = 10_000_000_000_000L;

    public static TimestampType determineTimestampType(long timestamp) {
        if (timestamp <= 0) {
            return UNKNOWN;
        }
        // Boot-time nanoseconds of an uptime under about 2.8 hours fall in the millisecond ranges
        // below: such a stamp lies nearer the boot clock's nanoseconds than the other clocks.
        long fromBootNanos = Math.abs(SystemClock.elapsedRealtimeNanos() - timestamp);
        if (timestamp < MAX_EPOCH_MILLIS && fromBootNanos < Math.abs(SystemClock.elapsedRealtime() - timestamp)
                && fromBootNanos < Math.abs(System.currentTimeMillis() - timestamp)) {
            return BOOT_TIME_NANOS;
        }
        if (timestamp < MAX_UPTIME_MILLIS) {
            return BOOT_TIME_MILLIS;
        }
        if (timestamp < MAX_EPOCH_MILLIS) {
            return CURRENT_TIME_MILLIS;
        }
        if (timestamp < TimeUnit.MILLISECONDS.toNanos(MAX_UPTIME_MILLIS)) {
            return BOOT_TIME_NANOS;
        }
        return CURRENT_TIME_NANOS;
    }
}
