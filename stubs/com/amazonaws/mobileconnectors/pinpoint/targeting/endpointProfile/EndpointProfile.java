// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile).
package com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile;

public class EndpointProfile {
    private EndpointProfileUser user = new EndpointProfileUser();

    public EndpointProfileUser getUser() {
        return user;
    }

    public void setUser(EndpointProfileUser user) {
        this.user = user;
    }
}
