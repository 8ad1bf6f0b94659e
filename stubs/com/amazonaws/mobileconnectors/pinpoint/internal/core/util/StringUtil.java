// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil).
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
