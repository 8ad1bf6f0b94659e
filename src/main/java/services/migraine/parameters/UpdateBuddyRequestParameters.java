/*
 * Wraps one buddy request as a mutable bean.
 */
package services.migraine.parameters;

import services.migraine.buddy.BuddyRequest;

public class UpdateBuddyRequestParameters {
    /**
     * Holds the same text as the field name, buddyRequest.
     */
    public static final String BUDDY_REQUEST_PARAM_NAME = "buddyRequest";

    private BuddyRequest buddyRequest;

    public UpdateBuddyRequestParameters(BuddyRequest buddyRequest) {
        this.buddyRequest = buddyRequest;
    }

    /**
     * Delegates with null, leaving the request unset until setBuddyRequest is called.
     */
    public UpdateBuddyRequestParameters() {
        this(null);
    }

    public BuddyRequest getBuddyRequest() {
        return buddyRequest;
    }

    public void setBuddyRequest(BuddyRequest buddyRequest) {
        this.buddyRequest = buddyRequest;
    }
}
