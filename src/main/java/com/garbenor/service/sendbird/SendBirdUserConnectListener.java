/*
 * Callback receiving the connected SendBird user or the connection error.
 */
package com.garbenor.service.sendbird;

import com.sendbird.android.user.User;

public interface SendBirdUserConnectListener {
    public void onError(Exception e);
    public void onSuccess(User user);
}
