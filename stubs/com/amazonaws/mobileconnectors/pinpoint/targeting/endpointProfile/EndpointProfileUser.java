// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfileUser).
package com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile;

public class EndpointProfileUser {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
