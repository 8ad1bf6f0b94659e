// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent).
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries only a type and attributes, while the real event also has metrics, a timestamp and
 * session details.
 */
public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new HashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public AnalyticsEvent addAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public Map<String, String> getAllAttributes() {
        return attributes;
    }
}
