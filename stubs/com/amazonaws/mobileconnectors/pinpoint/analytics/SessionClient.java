// Stand-in for AWS Pinpoint (com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient).
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {
    private boolean active;
    private boolean paused;

    /**
     * Only flags change here, while the real client also records session start, stop, pause and
     * resume events.
     */
    public void startSession() {
        active = true;
        paused = false;
    }

    public void stopSession() {
        active = false;
        paused = false;
    }

    public void pauseSession() {
        paused = active;
    }

    public void resumeSession() {
        if (!active) {
            startSession();
        }
        paused = false;
    }
}
