/*
 * Observer contract notified when state is reset and when it changes.
 */
package com.sendbird.android.auth;

public interface StateObserver {
    void onReset();

    void onStateChanged();
}
