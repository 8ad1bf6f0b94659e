// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration).
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class PinpointConfiguration {
    /**
     * No argument is kept, while the real configuration holds them for PinpointManager.
     */
    public PinpointConfiguration(Context context, AWSCredentialsProvider credentialsProvider,
            AWSConfiguration configuration) {
    }
}
