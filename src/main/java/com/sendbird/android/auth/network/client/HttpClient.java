/*
 * Sends an ApiRequest with a token and gets a JsonObject reply; it also holds an auth token and
 * can be opened and closed.
 */
package com.sendbird.android.auth.network.client;

import com.google.gson.JsonObject;

import app.net.ApiRequest;

public interface HttpClient {
    JsonObject send(ApiRequest apiRequest, String token);
    void setAuthToken(String authToken);

    void close();

    void open();
}
