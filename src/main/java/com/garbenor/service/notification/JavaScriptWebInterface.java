package com.garbenor.service.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import json.JsonUtils;

import java.util.Map;
import java.util.Set;

public class JavaScriptWebInterface {
    private static final String AWS_POOL_ID_KEY = "AWS_POOL_ID_KEY";
    private static final String AWS_APP_ID_KEY = "AWS_APP_ID_KEY";

    private static final String EVENT_ACTION = "action";
    private static final String EVENT_EXTRAS = "extras";

    private Activity mContext;

    /**
     * Instantiate the interface and set the context
     */
    public JavaScriptWebInterface(Activity c) {
        mContext = c;
    }

    /**
     * Show a toast from the web page
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Launch internal screens in the application.
     *
     * @param action
     *            target action of the screen; prefixed with the package name if it does not start with it
     * @param params
     *            JSON parameters to be passed on to the screen, or null
     * @return true if an activity was found for the action
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean openScreen(String action, String params) {
        if (!action.startsWith(mContext.getPackageName())) {
            action = mContext.getPackageName() + "." + action;
        }
        return params == null ? startActivity(new Intent(action)) : startActivity(new NotificationIntent(action, JsonUtils.fromJson(params, Map.class)).getRequestIntent());
    }

    /**
     * Public function for the web page to invoke broadcast.
     *
     * @param invoke
     *            the broadcast action to invoke
     * @param params
     *            the JSON input parameters to allow the application to know the context which
     *            is usually to allow the application to know what processing needs to be
     *            done. This is also part of the intent back to the web page like a context.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void invokeAction(String invoke, String params) {
        Intent intent;
        if (params == null) {
            intent = new Intent(invoke);
        } else {
            intent = new NotificationIntent(invoke, JsonUtils.fromJson(params, Map.class)).getRequestIntent();
        }
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Records an event with AWS Mobile Analytics.
     *
     * @param json all the parameters necessary for logging the event.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean recordAnalyticsEvent(String json) {
        Map<String, Object> metaData = JsonUtils.fromJson(json, Map.class);
        if (metaData == null) {
            return false;
        }

        if (metaData.get(AWS_APP_ID_KEY) == null ||
                metaData.get(AWS_POOL_ID_KEY) == null ||
                metaData.get(EVENT_ACTION) == null) {
            return false;
        }

        String appId = (String) metaData.get(AWS_APP_ID_KEY);
        String poolId = (String) metaData.get(AWS_POOL_ID_KEY);

        MobileAnalyticsManager analytics = MobileAnalyticsManager.getOrCreateInstance(
                mContext,
                appId,
                poolId
        );

        try {
            AnalyticsEvent event = analytics.getEventClient().createEvent((String) metaData.get(EVENT_ACTION));
            Map<String, Object> extras = (Map) metaData.get(EVENT_EXTRAS);
            if (extras != null) {
                for (String key : (Set<String>) extras.keySet()) {
                    event.addAttribute(key, String.valueOf(extras.get(key)));
                }
            }
            long notificationId = mContext.getIntent().getLongExtra("notification_id", -1);
            if (!event.hasAttribute("notification_id")) {
                event.addAttribute("notification_id", notificationId == -1 ? "UNKNOWN_NOTIFICATION_ID" : String.valueOf(notificationId));
            }

            analytics.getEventClient().recordEvent(event);
            Log.d(getClass().toString(), "Record AWS Analytics event: " + extras);
        } catch (Exception ex) {
            Log.e(getClass().toString(), Log.getStackTraceString(ex));
            return false;
        }

        return true;
    }

    /**
     * Starts the activity for the intent if one resolves.
     *
     * @param intent
     *            the intent to be launched
     * @return whether the intent was able to resolve to navigate to the corresponding activity.
     */
    private boolean startActivity(Intent intent) {
        PackageManager pm = mContext.getPackageManager();
        intent.setPackage(mContext.getPackageName());
        if(intent.resolveActivity(pm) != null) {
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }
}
