// Stand-in for the AWS Mobile Client (com.amazonaws.mobile.client.AWSMobileClient): initialises
// at once as a signed-out guest; reaches no AWS service.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public final class AWSMobileClient implements AWSCredentialsProvider {
    private static AWSMobileClient instance;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public void initialize(Context context, AWSConfiguration configuration, Callback<UserStateDetails> callback) {
        callback.onResult(new UserStateDetails(UserStateDetails.UserState.GUEST));
    }

    @Override
    public void refresh() {
    }
}
