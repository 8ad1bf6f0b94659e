package com.garbenor.migraineapp.util;

import android.content.Context;

/** Helpers for deciding what the navigation shows. */
public final class NavigationUtils {

    private NavigationUtils() {
    }

    /** A flag kept as a string resource ("true" or "false"), e.g. whether a tab is shown. */
    public static boolean readBooleanResource(Context context, int resId) {
        return Boolean.parseBoolean(context.getString(resId));
    }
}
