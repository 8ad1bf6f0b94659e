// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.notification.NotificationClient).
package com.amazonaws.mobileconnectors.pinpoint.notification;

public class NotificationClient {
    private String deviceToken;

    /**
     * Only stores the token, while the real client also registers it with Pinpoint.
     */
    public void registerDeviceToken(String token) {
        deviceToken = token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
