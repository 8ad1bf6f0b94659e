// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.PinpointManager): its clients
// keep events and the endpoint in memory and submit nothing.
package com.amazonaws.mobileconnectors.pinpoint;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.mobileconnectors.pinpoint.notification.NotificationClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;

public class PinpointManager {
    private final AnalyticsClient analyticsClient = new AnalyticsClient();
    private final SessionClient sessionClient = new SessionClient();
    private final NotificationClient notificationClient = new NotificationClient();
    private final TargetingClient targetingClient = new TargetingClient();

    /**
     * The configuration is ignored, while the real manager takes its app id, region and
     * credentials from it and binds its clients to Pinpoint.
     */
    public PinpointManager(PinpointConfiguration configuration) {
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }

    public TargetingClient getTargetingClient() {
        return targetingClient;
    }
}
