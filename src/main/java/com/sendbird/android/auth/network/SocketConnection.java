/*
 * Socket connection contract that is both a CommandHandler and a ConnectionObserver and can attach
 * a ViewState as its handler.
 */
package com.sendbird.android.auth.network;

import com.sendbird.android.auth.network.connection.ConnectionObserver;

import app.net.CommandHandler;

import state.ViewState;

public interface SocketConnection extends CommandHandler, ConnectionObserver {
    void attachHandler(ViewState viewState);
}
