package services.notification;

/** The push channels a device can subscribe with. */
public enum SubscriptionType {
    GCM, APNS
}
