/*
 * Callback contract with one method for entering the background and one for entering the
 * foreground.
 */
package com.sendbird.android.auth;

public interface LifecycleListener {
    void onEnterBackground();

    void onEnterForeground();
}
