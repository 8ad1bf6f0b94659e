/*
 * Immutable value object holding the settings a NotificationService is built from: auth token, app
 * version, sender id, user id, device id, Android Context and app id. equals and hashCode cover
 * all seven fields, which lets NotificationServiceFactory use a config as a cache key, so configs
 * with equal values share one service.
 */
package com.garbenor.service.notification;

import android.content.Context;

import java.util.Objects;

public class NotificationServiceConfig {

    private final String authToken;
    private final long appVersion;
    private final String senderId;
    private final long userId;
    private final String deviceId;
    private final Context context;
    private final String appId;

    public NotificationServiceConfig(String authToken, long appVersion, String senderId, long userId, String deviceId, Context context, String appId) {
        this.authToken = authToken;
        this.appVersion = appVersion;
        this.senderId = senderId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationServiceConfig that = (NotificationServiceConfig) o;

        // Primitive fields are compared first. Object fields go through Objects.equals, so two
        // nulls count as equal. The Context takes part too, so otherwise equal settings taken from
        // different Context objects match only if that Context's own equals says so.
        if (appVersion != that.appVersion) return false;
        if (userId != that.userId) return false;
        if (!Objects.equals(authToken, that.authToken)) return false;
        if (!Objects.equals(senderId, that.senderId)) return false;
        if (!Objects.equals(deviceId, that.deviceId)) return false;
        if (!Objects.equals(context, that.context)) return false;
        return Objects.equals(appId, that.appId);
    }

    public String getAppId() {
        return appId;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public String getAuthToken() {
        return authToken;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        int result = authToken != null ? authToken.hashCode() : 0;
        // Each long is folded into an int by XORing its high 32 bits onto its low ones; for
        // example, 0x1_0000_0002 gives 1 ^ 2 = 3. Null fields contribute 0.
        result = 31 * result + (int) (appVersion ^ (appVersion >>> 32));
        result = 31 * result + (senderId != null ? senderId.hashCode() : 0);
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (context != null ? context.hashCode() : 0);
        result = 31 * result + (appId != null ? appId.hashCode() : 0);
        return result;
    }
}
