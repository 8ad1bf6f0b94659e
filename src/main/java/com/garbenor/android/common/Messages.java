package com.garbenor.android.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The app's settings (service base URLs, timeouts, keys) and error texts, read from the
 * com/garbenor/service/migraine/messages.properties bundle. com.garbenor.service.migraine.Messages
 * reads the same bundle.
 */
public final class Messages {
    private static final String BUNDLE_NAME = "com.garbenor.service.migraine.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /** A missing key returns the key itself wrapped in '!', e.g. "!foo!". */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
