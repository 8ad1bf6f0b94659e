/*
 * Lists the ways a URL can be opened, each tied to an integer mode used for lookup.
 */
package com.garbenor.migraineapp.notifications;

public enum UrlHandlerType {
    EXTERNAL_BROWSER(1),
    IN_APP_WEB_VIEW(2),
    BRANCH_IO(3),
    IN_APP_URL_HANDLER(4),
    TAYLOR_POLL(5);

    private final int mode;

    UrlHandlerType(int mode) {
        this.mode = mode;
    }

    public static UrlHandlerType defaultHandler() {
        return IN_APP_WEB_VIEW;
    }

    public static UrlHandlerType getTypeForMode(int mode) {
        for (UrlHandlerType type : values()) {
            if (type.mode == mode) {
                return type;
            }
        }
        // Unknown modes, for example 0 or 6, fall back to IN_APP_WEB_VIEW instead of returning
        // null.
        return defaultHandler();
    }

    public static boolean isInternal(UrlHandlerType urlHandlerType) {
        // Every value except EXTERNAL_BROWSER, null included, counts as internal.
        return EXTERNAL_BROWSER != urlHandlerType;
    }
}
