/*
 * Callbacks for connection state: connect, disconnect, scheduled and started reconnects, and
 * session or reconnect errors carrying a code.
 */
package sendbird.listeners;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onReconnectScheduled(long delay);

    void onSessionError(String code);

    void onReconnectStarted();

    void onReconnectFailed(String code);
}
