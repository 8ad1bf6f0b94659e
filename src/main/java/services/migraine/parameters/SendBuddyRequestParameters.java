package services.migraine.parameters;

/** Body of POST /v35/buddies/{id}/buddyRequests; no caller sets a field yet. */
public class SendBuddyRequestParameters {
}
