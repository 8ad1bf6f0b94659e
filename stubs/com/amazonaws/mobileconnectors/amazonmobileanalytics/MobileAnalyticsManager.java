// Stand-in for AWS Mobile Analytics (com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {
    private static MobileAnalyticsManager instance;
    private final EventClient eventClient = new EventClient();

    /**
     * All three arguments are ignored and no service is reached, while the real manager is built
     * from the app id and identity pool.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) {
        if (instance == null) {
            instance = new MobileAnalyticsManager();
        }
        return instance;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
