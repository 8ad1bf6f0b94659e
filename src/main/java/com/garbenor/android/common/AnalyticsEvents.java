package com.garbenor.android.common;

/**
 * Analytics event names and property keys logged by the migraine summary screens.
 */
public final class AnalyticsEvents {

    public static final String EVENT_MISSING_EVENT_ID = "missing_event_id";
    public static final String KEY_SCREEN = "screen";
    public static final String KEY_START_SOURCE = "start_source";
    public static final String KEY_WIZARD_STARTED = "wizard_started";

    private AnalyticsEvents() {
    }
}
