// Stand-in for Lokalise (com.lokalise.sdk.Lokalise): no over-the-air strings here; the app's own
// string resources stay in use.
package com.lokalise.sdk;

import android.content.Context;

public final class Lokalise {
    private static boolean initialized;
    private static boolean preRelease;

    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId,
            LokaliseFallbackStrategy fallbackStrategy) {
        initialized = true;
    }

    /** Throws, as the real one does, before init. */
    public static void setPreRelease(boolean value) {
        if (!initialized) {
            throw new IllegalStateException("Lokalise is not initialized");
        }
        preRelease = value;
    }
}
