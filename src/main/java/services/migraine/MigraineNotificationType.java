/*
 * Lists four kinds of migraine notification, the last being OTHERS.
 */
package services.migraine;

public enum MigraineNotificationType {
    BUDDY_REQUEST,
    URL,
    IN_APP,
    OTHERS,
}
