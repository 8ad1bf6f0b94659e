/*
 * Holds a single BulkNotificationRequest for the bulk call. The no-argument constructor assigns
 * nothing, so the field stays null until setBulkNotificationRequest fills it.
 */
package requests;

import services.notification.BulkNotificationRequest;

/** Body of POST /v4/apps/{appId}/bulkNotificationRequests. */
public class BulkNotificationRequestBody {
    private BulkNotificationRequest bulkNotificationRequest;

    public BulkNotificationRequestBody() {
    }

    public BulkNotificationRequest getBulkNotificationRequest() {
        return bulkNotificationRequest;
    }

    public void setBulkNotificationRequest(BulkNotificationRequest bulkNotificationRequest) {
        this.bulkNotificationRequest = bulkNotificationRequest;
    }
}
