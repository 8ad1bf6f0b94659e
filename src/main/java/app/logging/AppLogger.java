/*
 * Logging contract with info and debug methods that take a tag and a message and return an int.
 */
package app.logging;

public interface AppLogger {
    int i(String tag, String msg);
    int d(String tag, String msg);
}
