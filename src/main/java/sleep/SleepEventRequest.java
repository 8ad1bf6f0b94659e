package sleep;

import services.sleep.SleepEvent;

/** Body of the record and update sleep calls: the sleep event under "sleep". */
public class SleepEventRequest {
    private SleepEvent sleep;

    public SleepEventRequest() {
    }

    public SleepEventRequest(SleepEvent sleep) {
        this.sleep = sleep;
    }

    public SleepEvent getSleep() {
        return sleep;
    }

    public void setSleep(SleepEvent sleep) {
        this.sleep = sleep;
    }
}
