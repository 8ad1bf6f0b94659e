/*
 * Receives one log entry as a level, tag and message, and returns an int.
 */
package app.logging2;

import com.sendbird.android.internal.log.InternalLogLevel;

public interface LogSink {
    int log(InternalLogLevel level, String tag, String message);
}
