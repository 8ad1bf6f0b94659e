/*
 * Contract for managing a connection: connecting, logging in, disconnecting, reconnecting and
 * pinging. It also exposes state such as the current user, whether it is authenticated or open,
 * the last pong time and the session config. Implementations also provide a StatCollector and
 * accept a login-success listener.
 */
package com.sendbird.android.auth.network.connection;

import com.sendbird.android.auth.network.commands.ws.LoginEventCommand;
import com.sendbird.android.auth.network.connection.state.SocketConnectionState;
import com.sendbird.android.auth.stat.StatCollector;
import com.sendbird.android.auth.user.AuthUser;
import com.sendbird.android.exception.SendbirdException;

import kotlin.jvm.functions.Function0;

public interface ConnectionManager {
    void cancelReconnect();

    void clearSession();

    /**
     * Connect and login are the only methods here that declare SendbirdException.
     */
    void connect(boolean force) throws SendbirdException;

    void disconnect();

    void flush();

    AuthUser getCurrentUser();

    StatCollector getStatCollector();

    boolean isAuthenticated();

    boolean isInState(SocketConnectionState socketConnectionState);

    boolean isOpen();

    boolean isReconnectScheduled();

    void login() throws SendbirdException;

    void onError(SendbirdException sendbirdException);

    void pause();

    void ping();

    void reconnect();

    void release();

    void runOnConnect(Function0 action);

    void setListener(LoginEventCommand.LoginSuccess listener);

    ConnectionConfig getSessionConfig();

    long getLastPongTime();

    boolean isPingPending();

    void setPingInterval(long interval);

    void setReconnectInterval(long interval);

    SocketConfig getSocket();
}
