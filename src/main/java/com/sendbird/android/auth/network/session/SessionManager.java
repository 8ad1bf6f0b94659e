/*
 * Schedules a session refresh after a delay with a retry count and returns its Future; refreshing
 * can also be paused.
 */
package com.sendbird.android.auth.network.session;

import java.util.concurrent.Future;

public interface SessionManager {
    Future scheduleRefresh(int retryCount, long delay);

    void setPaused(boolean paused);
}
