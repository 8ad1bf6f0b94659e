package com.garbenor.migraineapp.notifications;

import android.os.Bundle;

import analytics.Analytics;

import com.garbenor.android.common.analytics.AnalyticsTrackingType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import services.notification.Notification;

/**
 * Static helpers that send remote notification events to Firebase, Pinpoint and Kinesis.
 */
public abstract class RemoteNotificationLogger {

    /**
     * Matched with startsWith, so a key such as "google.message_id" is dropped.
     */
    private static final String[] FCM_TRANSPORT_PREFIXES = {"google.", "gcm."};

    // transport keys that do not start with "gcm." or "google."
    private static final Set FCM_TRANSPORT_KEYS = new HashSet(Arrays.asList(new String[] {
            "from", "collapse_key", "message_type"
    }));

    /**
     * flattens bundle into analytics properties map
     * including every field except for anything recognized as FCM transport
     * (see isFcmTransportKey for details)
     *
     * @param bundle null OK
     */
    public static void logRemoteNotification(String eventName, Bundle bundle) {
        Map<String, Object> props = new HashMap<String, Object>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (isFcmTransportKey(key)) continue;
                // Values go in as stored in the bundle, without conversion.
                props.put(key, bundle.get(key));
            }
        }
        Analytics.logEventWithProperties(eventName, props,
                AnalyticsTrackingType.FIREBASE,
                AnalyticsTrackingType.PINPOINT,
                AnalyticsTrackingType.KINESIS);
    }

    /**
     * A null notification still logs the event, with no properties.
     */
    public static void logRemoteNotification(String eventName, Notification notification) {
        Map<String, Object> props = new HashMap<String, Object>();
        if (notification != null) {
            props.put("notification_id", notification.getId());
            props.put("senderAppNotificationId", notification.getSenderAppNotificationId());
            props.put("notification_type", notification.getType());
            props.put("notification_title", notification.getTitle());
            props.put("notification_text", notification.getText());
        }
        Analytics.logEventWithProperties(eventName, props,
                AnalyticsTrackingType.FIREBASE,
                AnalyticsTrackingType.PINPOINT,
                AnalyticsTrackingType.KINESIS);
    }

    /**
     * @return true for any key with prefix "google." or "gcm." and for "from", "collapse_key" and "message_type"
     */
    static boolean isFcmTransportKey(String key) {
        // Exact keys are checked first, then prefixes. Both checks are case-sensitive.
        if (FCM_TRANSPORT_KEYS.contains(key)) {
            return true;
        }
        for (String prefix : FCM_TRANSPORT_PREFIXES) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

}
