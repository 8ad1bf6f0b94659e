// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient).
package com.amazonaws.mobileconnectors.pinpoint.targeting;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;

public class TargetingClient {
    private EndpointProfile endpoint = new EndpointProfile();

    public EndpointProfile currentEndpoint() {
        return endpoint;
    }

    /**
     * Sends nothing, while the real call uploads the current endpoint profile to Pinpoint.
     */
    public void updateEndpointProfile() {
    }

    public void updateEndpointProfile(EndpointProfile profile) {
        endpoint = profile;
    }
}
