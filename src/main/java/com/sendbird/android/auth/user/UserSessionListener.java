/*
 * Listener that reports whether a user is logged in and receives updated LoginInfo.
 */
package com.sendbird.android.auth.user;

import com.sendbird.android.auth.LoginInfo;

public interface UserSessionListener {
    boolean isLoggedIn();

    void onUserUpdated(LoginInfo loginInfo);
}
