// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): writes
// what would be reported to logcat; sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics instance;
    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded for " + userId, throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Keys are only stored here, while Crashlytics attaches them to each later report;
     * recordException here does not include them.
     */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        customKeys.put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, boolean value) {
        customKeys.put(key, String.valueOf(value));
    }
}
