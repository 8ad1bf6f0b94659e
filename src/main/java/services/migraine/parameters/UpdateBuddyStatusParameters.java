/*
 * Wraps one buddy status as a mutable bean. The status is a free-form string, and nothing here
 * checks its value.
 */
package services.migraine.parameters;

public class UpdateBuddyStatusParameters {
    /**
     * Holds the same text as the field name, buddyStatus.
     */
    public static final String BUDDY_STATUS_PARAM_NAME = "buddyStatus";

    private String buddyStatus;

    public UpdateBuddyStatusParameters() {
    }

    public UpdateBuddyStatusParameters(String buddyStatus) {
        this.buddyStatus = buddyStatus;
    }

    public String getBuddyStatus() {
        return buddyStatus;
    }

    public void setBuddyStatus(String buddyStatus) {
        this.buddyStatus = buddyStatus;
    }
}
