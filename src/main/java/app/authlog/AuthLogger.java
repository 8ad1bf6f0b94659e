package app.authlog;

import com.sendbird.android.auth.log.AuthInternalLogLevel;

/**
 * Sink for auth log lines; the meaning of the int result is up to the implementation.
 */
public interface AuthLogger {
    /**
     * Logs a message at the given level.
     *
     * @param logLevel log level
     * @param title    log title
     * @param message  log message
     */
    int log(AuthInternalLogLevel logLevel, String title, String message);
}
