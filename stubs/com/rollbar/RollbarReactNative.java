// Stand-in for Rollbar (rollbar-react-native's com.rollbar.RollbarReactNative): reports nothing.
package com.rollbar;

import android.content.Context;

public class RollbarReactNative {
    private RollbarReactNative() {
    }

    public static void init(Context context, String accessToken, String environment) {
    }
}
