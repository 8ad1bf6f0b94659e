/*
 * Global holder for the AppLogger. It starts as DefaultAppLogger, and setLogger replaces it for
 * all later getLogger calls.
 */
package app.logging;

public abstract class LoggerProvider {
    private static AppLogger logger = new DefaultAppLogger();

    public static AppLogger getLogger() {
        return logger;
    }

    public static void setLogger(AppLogger paramAppLogger) {
        logger = paramAppLogger;
    }
}
