// Stand-in for AWS Mobile Analytics (com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final Map<String, String> attributes = new HashMap<>();

    public AnalyticsEvent addAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
}
