/*
 * Factory that builds a RequestQueue from the auth main object and the HTTP and WebSocket clients
 * it is handed.
 */
package com.sendbird.android.auth;

import com.sendbird.android.auth.network.RequestQueue;
import com.sendbird.android.auth.network.client.HttpClient;
import com.sendbird.android.auth.network.ws.WebSocketClient;

public interface RequestQueueFactory {
    RequestQueue create(SendbirdAuthMain main, HttpClient httpClient, WebSocketClient webSocketClient);
}
