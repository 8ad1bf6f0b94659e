/*
 * Carries one NotificationStatus. The no-argument constructor leaves it null for setStatus to
 * fill; the other constructor sets it at once.
 */
package requests;

import services.notification.NotificationStatus;

/** Body of PUT .../notifications/{id}/status. */
public class NotificationStatusRequest {
    private NotificationStatus status;

    public NotificationStatusRequest() {
    }

    public NotificationStatusRequest(NotificationStatus status) {
        this.status = status;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setStatus(NotificationStatus status) {
        this.status = status;
    }
}
