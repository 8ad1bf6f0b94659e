package app.locale;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Locale;

/**
 * The device's locale and time-format settings as the app reads them.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** Whether the user has chosen 24-hour time in the system settings. */
    public static boolean is24HourTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /** The default locale as a language tag, e.g. "en-US". */
    public static String getDefaultLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    /** The default locale's language code, e.g. "en". */
    public static String getCurrentLocaleLang() {
        return Locale.getDefault().getLanguage();
    }

    /** The default locale's country code, e.g. "US". */
    public static String getCurrentLocaleCountry() {
        return Locale.getDefault().getCountry();
    }
}
