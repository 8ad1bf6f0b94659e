/*
 * Observer contract that receives ConnectionCommand events.
 */
package com.sendbird.android.auth.network.connection;

import state.ConnectionCommand;

public interface ConnectionObserver {
    void onEvent(ConnectionCommand connectionCommand);
}
