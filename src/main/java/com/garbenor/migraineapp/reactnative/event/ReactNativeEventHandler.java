/*
 * Bridges JavaScript calls for screen navigation, dismissal, event logging and analytics to
 * handler objects kept in public fields of a static singleton. Each bridge method reads its
 * handler from getInstance() rather than from its own instance, while the activity comes from the
 * instance React created. The handlers must therefore be assigned on the singleton before
 * JavaScript calls them. logReactEvent and sendReactEventToAnalytics take the same activity and
 * event arguments the handlers receive. They turn the ReadableMap into a HashMap and forward it to
 * AnalyticsTracker or MainApplication.trackEvent; navigate opens a URL through NavigationHelper.
 */
package com.garbenor.migraineapp.reactnative.event;

import android.app.Activity;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.reactnative.AnalyticsSender;
import com.garbenor.migraineapp.reactnative.BackNavigator;
import com.garbenor.migraineapp.reactnative.EventLogger;
import com.garbenor.migraineapp.reactnative.ScreenNavigator;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

import utils.JsonUtils;

public class ReactNativeEventHandler extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "NativeEventHandler";
    /**
     * The singleton is created on the first getInstance call and only holds the handler fields.
     */
    private static ReactNativeEventHandler instance;
    /**
     * These handlers are public and never assigned in this class, so each one must be set on the
     * singleton before its bridge method runs.
     */
    public BackNavigator navigateBack;
    public EventLogger logEvent;
    public ScreenNavigator navigateToScreen;
    public AnalyticsSender sendEventToAnalytics;

    public ReactNativeEventHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static ReactNativeEventHandler getInstance() {
        if (null == instance) {
            // The singleton is built with a null React context, so it is used only as a holder of
            // handlers.
            instance = new ReactNativeEventHandler(null);
        }
        return instance;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void navigateTo(
            final String screenName) {
        // The activity comes from this bridge instance's getCurrentActivity, while the handler
        // comes from the singleton.
        getInstance().navigateToScreen.navigateTo(getCurrentActivity(), screenName);
    }


    public void navigate(final Activity activity, String url) {
        NavigationHelper.getInstance().openUri(activity, Uri.parse(url));
    }

    @ReactMethod
    public void dismiss() {
        getInstance().navigateBack.navigateBack(getCurrentActivity());
    }

    @ReactMethod
    public void logEvent(ReadableMap event) {
        getInstance().logEvent.log(getCurrentActivity(), event);
    }

    public void logReactEvent (final Activity activity, final ReadableMap event) {

        final HashMap<String, Object> eventProperties = event.toHashMap();

        String eventName = null;
        // If the "event" key is missing, eventName stays null and the check below skips tracking.
        if (eventProperties.containsKey("event")) {
            eventName = (String) eventProperties.get("event");
        }

        Map<String, Object> properties = new HashMap<>();
        // Properties default to an empty map; when the key is present, the value is cast to a map
        // without a check.
        if (eventProperties.containsKey("properties")) {
            properties = (Map<String, Object>) eventProperties.get("properties");
        }

        if (null != eventName) {
            AnalyticsTracker.trackEvent(eventName, properties);
        }
    }

    @ReactMethod
    public void sendEventToAnalytics(ReadableMap event) {
        getInstance().sendEventToAnalytics.send(getCurrentActivity(), event);
    }

    public void sendReactEventToAnalytics (final Activity activity, final ReadableMap event) {
        // The method returns without tracking when there is no activity, because the default
        // strings below are read from its resources.
        if (null == activity) return;

        final HashMap<String, Object> eventProperties = event.toHashMap();

        // Category and action default to string resources. A key that is present with a null value
        // becomes "" through getNullSafeString.
        String category = activity.getString(R.string.analytics_ui_action);
        if (eventProperties.containsKey("category")) {
            category = getNullSafeString(eventProperties.get("category"));
        }

        String actionName = activity.getString(R.string.analytics_action_button_press);
        if (eventProperties.containsKey("action")) {
            actionName = getNullSafeString(eventProperties.get("action"));
        }

        String label = null;
        if (eventProperties.containsKey("label")) {
            label = getNullSafeString(eventProperties.get("label"));
        }

        Number value = null;
        // Only a Number is accepted, and anything else falls back to 1. For example, "value": "3"
        // (a string) is tracked as 1.
        if (eventProperties.containsKey("value") && eventProperties.get("value") instanceof Number) {
            value = (Number) eventProperties.get("value");
        }
        if (null == value) {
            value = 1;
        }

        Object parameterObject;
        Map<String, String> attributes = new HashMap<>();
        // The attributes are sent through JSON and back to force them into Map<String, String>; a
        // missing or null entry leaves an empty map.
        if (eventProperties.containsKey("attributes") && (parameterObject=eventProperties.get("attributes")) != null) {
            attributes = JsonUtils.fromJson(JsonUtils.toJson(parameterObject), new TypeReference<Map<String, String>>() {});
        }
        // Without a label nothing is sent, but a label key with a null value becomes "" and is
        // still tracked. The screen name is the activity's simple class name, and longValue
        // truncates, so 2.7 becomes 2.
        if (null != label) {
            MainApplication.trackEvent(activity.getClass().getSimpleName(), label, actionName, category, value.longValue(), attributes);
        }
    }

    public String getNullSafeString(Object o) {
        // Null maps to "", and any other object maps to its toString result.
        if (o == null) return "";
        return o.toString();
    }

}
