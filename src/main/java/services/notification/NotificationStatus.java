/*
 * Delivery states of a single notification: sent, delivered or read.
 */
package services.notification;

public enum NotificationStatus {
    SENT,
    DELIVERED,
    READ
}
