// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient):
// recorded events wait in memory; submitEvents drops them (there is no server).
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsClient {
    private final Map<String, String> globalAttributes = new HashMap<>();
    private final List<AnalyticsEvent> queue = new ArrayList<>();

    public void addGlobalAttribute(String name, String value) {
        globalAttributes.put(name, value);
    }

    public AnalyticsEvent createEvent(String eventType) {
        AnalyticsEvent event = new AnalyticsEvent(eventType);
        for (Map.Entry<String, String> e : globalAttributes.entrySet()) {
            event.addAttribute(e.getKey(), e.getValue());
        }
        return event;
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    public synchronized void submitEvents() {
        queue.clear();
    }
}
