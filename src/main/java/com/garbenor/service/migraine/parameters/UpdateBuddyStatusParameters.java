/*
 * Holds a buddy status as a plain String for an update request; the value is stored exactly as
 * given, and the no-argument constructor leaves it null.
 */
package com.garbenor.service.migraine.parameters;

public class UpdateBuddyStatusParameters {
    private String buddyStatus;
    
    public UpdateBuddyStatusParameters(){}

    public UpdateBuddyStatusParameters(String buddyStatus) {
        super();
        this.buddyStatus = buddyStatus;
    }

    public String getBuddyStatus() {
        return buddyStatus;
    }

    public void setBuddyStatus(String buddyStatus) {
        this.buddyStatus = buddyStatus;
    }

}
