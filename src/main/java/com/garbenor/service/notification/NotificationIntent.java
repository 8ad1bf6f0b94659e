/*
 * Wraps an Android Intent that carries callback names, callback parameters and a serializable
 * notification bundle, and derives reply intents from it. One constructor builds the request from
 * a map, copying only four known keys with non-null values; the other wraps an existing intent.
 * Success and error intents copy every extra of the request, so the receiver gets the callbacks
 * and bundle back.
 */
package com.garbenor.service.notification;

import android.content.Intent;

import com.garbenor.android.common.InappBrowserError;

import java.io.Serializable;
import java.util.Map;

public class NotificationIntent {

    public static final String INAPP_NOTIFICATION_ACTION = "com.garbenor.migraineapp.InappNotification";
    public static final String INAPP_NOTIFICATION_BUNDLE_DATA = "INAPP_NOTIFICATION_BUNDLE_DATA";

    public static final String BUNDLE_INAPP_NOTIFICATION_ERROR = "BUNDLE_INAPP_NOTIFICATION_ERROR";
    public static final String BUNDLE_SUCCESS_CALLBACK = "SUCCESS_CALLBACK";
    public static final String BUNDLE_ERROR_CALLBACK = "ERROR_CALLBACK";
    public static final String BUNDLE_CALLBACK_PARAMS = "CALLBACK_PARAMS";

    private Intent requestIntent;

    public NotificationIntent(String action, Map<String, Object> notificationData) {
        requestIntent = new Intent(action);
        if (notificationData != null) {
            if (notificationData.get(BUNDLE_SUCCESS_CALLBACK) != null) {
                // Callback values must be Strings; any other type makes this cast throw
                // ClassCastException.
                requestIntent.putExtra(BUNDLE_SUCCESS_CALLBACK, (String) notificationData.get(BUNDLE_SUCCESS_CALLBACK));
            }

            if (notificationData.get(BUNDLE_ERROR_CALLBACK) != null) {
                requestIntent.putExtra(BUNDLE_ERROR_CALLBACK, (String) notificationData.get(BUNDLE_ERROR_CALLBACK));
            }

            if (notificationData.get(BUNDLE_CALLBACK_PARAMS) != null) {
                // Parameters and bundle data must be Serializable, or the cast throws.
                requestIntent.putExtra(BUNDLE_CALLBACK_PARAMS, (Serializable) notificationData.get(BUNDLE_CALLBACK_PARAMS));
            }

            if (notificationData.get(INAPP_NOTIFICATION_BUNDLE_DATA) != null) {
                requestIntent.putExtra(INAPP_NOTIFICATION_BUNDLE_DATA, (Serializable) notificationData.get(INAPP_NOTIFICATION_BUNDLE_DATA));
            }
        }
    }

    public NotificationIntent(Intent requestIntent) {
        this.requestIntent = requestIntent;
    }

    public Intent getRequestIntent() {
        return requestIntent;
    }

    public Intent getErrorIntent(InappBrowserError error) {
        Intent intent = new Intent(INAPP_NOTIFICATION_ACTION);
        // Only the extras are copied, not the request's action, so every reply uses the fixed
        // in-app action.
        intent.putExtras(requestIntent);
        intent.putExtra(BUNDLE_INAPP_NOTIFICATION_ERROR, error);
        return intent;
    }

    public Intent getSuccessIntent() {
        Intent intent = new Intent(INAPP_NOTIFICATION_ACTION);
        intent.putExtras(requestIntent);
        return intent;
    }

    public Serializable getNotificationBundle() {
        // Returns null when no bundle was set or it was removed.
        return requestIntent.getSerializableExtra(INAPP_NOTIFICATION_BUNDLE_DATA);
    }

    /**
     * Replies built after this call no longer carry the bundle, so call order matters.
     */
    public void removeNotificationBundle() {
        requestIntent.removeExtra(INAPP_NOTIFICATION_BUNDLE_DATA);
    }
}
