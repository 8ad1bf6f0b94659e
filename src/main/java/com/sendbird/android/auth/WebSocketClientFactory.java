/*
 * Factory that creates a WebSocketClient bound to the auth main object.
 */
package com.sendbird.android.auth;

import com.sendbird.android.auth.network.ws.WebSocketClient;

public interface WebSocketClientFactory {
    WebSocketClient create(SendbirdAuthMain main);
}
