/*
 * Models a push subscription whose values come only from the full constructor; no setters are
 * declared. deepEquals and deepHashCode compare user, channel type, app, device, token and active
 * flag. appVersion and lastModified are stored but play no part in either.
 */
package services.notification;

import java.util.Date;
import java.util.Objects;

import services.common.AbstractIdentifiable;

/** A device's push subscription for one user and app, as the notification service stores it. */
public class Subscription extends AbstractIdentifiable<Subscription> {
    private long userId;
    private SubscriptionType type;
    private String appVersion;
    private String appId;
    private String deviceId;
    private boolean active;
    private String token;
    private Date lastModified;

    public Subscription() {
    }

    public Subscription(long userId, SubscriptionType type, String appVersion, String appId, String deviceId,
                        boolean active, String token, Date lastModified) {
        this.userId = userId;
        this.type = type;
        this.appVersion = appVersion;
        this.appId = appId;
        this.deviceId = deviceId;
        this.active = active;
        this.token = token;
        this.lastModified = lastModified;
    }

    public long getUserId() {
        return userId;
    }

    public SubscriptionType getType() {
        return type;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isActive() {
        return active;
    }

    public String getToken() {
        return token;
    }

    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public boolean deepEquals(Subscription o) {
        // Null gives false. Two subscriptions differing only in appVersion, such as 1.0 against
        // 2.0, or in lastModified still deepEqual. type is an enum, so == is exact.
        return o != null && userId == o.userId && active == o.active && type == o.type
                && Objects.equals(appId, o.appId) && Objects.equals(deviceId, o.deviceId)
                && Objects.equals(token, o.token);
    }

    @Override
    public int deepHashCode() {
        return Objects.hash(userId, type, appId, deviceId, active, token);
    }
}
