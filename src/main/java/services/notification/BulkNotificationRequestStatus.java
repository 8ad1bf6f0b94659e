/*
 * Lifecycle states of a bulk request: new, processing, completed or failed.
 */
package services.notification;

public enum BulkNotificationRequestStatus {
    NEW,
    PROCESSING,
    COMPLETED,
    FAILED
}
