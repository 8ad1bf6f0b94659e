/*
 * Forwards analytics events from JavaScript to the native Analytics class, exposed to JS as
 * NativeAnalyticsHandler. logEvent sends an event name and its properties map unchanged.
 * sendEventToAnalytics needs a current activity: it reads category, action, label and attributes
 * from the JS map, fills in missing category and action from string resources, and tags the event
 * with the activity's simple class name.
 */
package com.garbenor.migraineapp.reactnative.event;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import analytics.Analytics;

import app.resources.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import utils.JsonUtils2;

public class RNAnalyticsHandler extends ReactContextBaseJavaModule {
    // Define a module name for JS part of this bridge
    public static final String MODULE_NAME = "NativeAnalyticsHandler";

    // Pass the provided context to the parent's constructor
    public RNAnalyticsHandler(ReactApplicationContext context) {
        super(context);
    }

    // Override getName() method to give your module a name
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Maps null to the empty string and anything else to its toString(), so a JS key that is
     * present but set to null becomes "".
     */
    public String getNullSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    //-------------------- function definitions for RN---------------------------------------

    @ReactMethod
    public void logEvent(ReadableMap readableMap) {
        logReactEvent(readableMap);
    }

    /**
     * Nothing is logged when the map has no "event" key. A missing "properties" key leaves an
     * empty map rather than null.
     */
    public void logReactEvent(ReadableMap readableMap) {
        HashMap<String, Object> argsMap = readableMap.toHashMap();

        String event = null;
        if (argsMap.containsKey("event")) {
            event = (String) argsMap.get("event");
        }
        Map<String, String> properties = new HashMap<>();
        if (argsMap.containsKey("properties")) {
            properties = (Map<String, String>) argsMap.get("properties");
        }

        if (event != null) {
            Analytics.logEventWithProperties(event, properties);
        }
    }


    @ReactMethod
    public void sendEventToAnalytics(ReadableMap readableMap) {
        // The current activity can be null, for example when no activity is attached. The method
        // below then sends nothing.
        sendReactEventToAnalytics(getReactApplicationContext().getCurrentActivity(), readableMap);
    }

    /**
     * Example: {label: "x"} uses the default category and action resources with label "x".
     * {category: null, label: "x"} sends category "".
     */
    public void sendReactEventToAnalytics(Activity activity, ReadableMap readableMap) {

        if (activity != null) {
            HashMap<String, Object> argsMap = readableMap.toHashMap();

            String category = activity.getString(R.string.analytics_default_category);
            if (argsMap.containsKey("category")) {
                category = getNullSafeString(argsMap.get("category"));
            }
            String action = activity.getString(R.string.analytics_default_action);
            if (argsMap.containsKey("action")) {
                action = getNullSafeString(argsMap.get("action"));
            }
            // Label has no default, so it stays null unless the "label" key is present.
            String label = null;
            if (argsMap.containsKey("label")) {
                label = getNullSafeString(argsMap.get("label"));
            }
            Map<String, String> attributes = new HashMap<>();
            if (argsMap.containsKey("attributes")) {
                Object attr = argsMap.get("attributes");
                if (attr != null) {
                    // Serialising the JS attributes value to JSON and parsing it back with Gson
                    // produces a Map<String, String>. A missing or null value keeps the empty map.
                    String attributes_str = JsonUtils2.convertToJson(attr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Map<String, String>>(){}.getType();
                    attributes = gson.fromJson(attributes_str, type);
                }
            }

            // Without a "label" key the event is dropped entirely. A label key with a null value
            // still sends, with "".
            if (label != null) {
                Analytics.sendEventToAnalytics(activity.getClass().getSimpleName(), category, action, label, attributes);
            }
        }

    }

}
