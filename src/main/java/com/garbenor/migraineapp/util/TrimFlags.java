package com.garbenor.migraineapp.util;

import android.content.SharedPreferences;

import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.controller.MainApplication;

/**
 * Whether old events of a kind were trimmed from the local database (the listings then show that
 * older events are not on this device). Kept in the default shared preferences.
 */
public final class TrimFlags {

    private static final String MIGRAINE_EVENT_TRIMMED = "trim_flag_migraine_event";
    private static final String SLEEP_EVENT_TRIMMED = "trim_flag_sleep_event";
    private static final String HEALTH_EVENT_TRIMMED = "trim_flag_health_event";

    private TrimFlags() {
    }

    public static boolean isMigraineEventTrimmed() {
        return preferences().getBoolean(MIGRAINE_EVENT_TRIMMED, false);
    }

    public static void setMigraineEventTrimmed(boolean trimmed) {
        preferences().edit().putBoolean(MIGRAINE_EVENT_TRIMMED, trimmed).apply();
    }

    public static boolean isSleepEventTrimmed() {
        return preferences().getBoolean(SLEEP_EVENT_TRIMMED, false);
    }

    public static void setSleepEventTrimmed(boolean trimmed) {
        preferences().edit().putBoolean(SLEEP_EVENT_TRIMMED, trimmed).apply();
    }

    public static boolean isHealthEventTrimmed() {
        return preferences().getBoolean(HEALTH_EVENT_TRIMMED, false);
    }

    public static void setHealthEventTrimmed(boolean trimmed) {
        preferences().edit().putBoolean(HEALTH_EVENT_TRIMMED, trimmed).apply();
    }

    private static SharedPreferences preferences() {
        return PreferenceUtils.getDefaultSharedPreferences(MainApplication.getAppContext());
    }
}
