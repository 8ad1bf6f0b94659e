/*
 * Pairs a cut-off timestamp with the NotificationStatus to apply. Both fields are null after the
 * no-argument constructor and are set together by the two-argument one.
 */
package requests;

import services.notification.NotificationStatus;

/** Body of PUT .../notifications/status: every notification up to the timestamp. */
public class NotificationStatusTimestampRequest {
    /**
     * A boxed Long, so an unset timestamp is null rather than 0.
     */
    private Long timestamp;
    private NotificationStatus status;

    public NotificationStatusTimestampRequest() {
    }

    public NotificationStatusTimestampRequest(Long timestamp, NotificationStatus status) {
        this.timestamp = timestamp;
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }
}
