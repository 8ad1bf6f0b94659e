// Stand-in for AWS Mobile Analytics (com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {
    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent();
    }

    /**
     * This drops the event, while the real client keeps it for submission.
     */
    public void recordEvent(AnalyticsEvent event) {
    }
}
