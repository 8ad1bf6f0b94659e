package utils;

import java.util.Locale;

/** Null-safe string checks and formatting. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return isNullOrEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** "anna" gives "Anna"; null and "" are returned as they are. */
    public static String textStartingWithCapitalLetter(String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
