/*
 * Maps each notification type to the class of its extra data; BASIC and the last constant map to
 * Void.
 */
package services.notification;

public enum NotificationType {
    BASIC(Void.class),
    URL(UrlExtraData.class),
    IN_APP(InAppExtraData.class),
    SENDBIRD(Void.class);

    public final Class<?> extraDataClass;

    NotificationType(Class<?> extraDataClass) {
        this.extraDataClass = extraDataClass;
    }
}
