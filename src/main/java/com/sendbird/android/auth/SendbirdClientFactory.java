/*
 * Factory that builds an HttpClient for a given endpoint and hands it the stat collector manager.
 */
package com.sendbird.android.auth;

import com.sendbird.android.auth.network.client.HttpClient;
import com.sendbird.android.auth.stat.StatCollectorManager;

public interface SendbirdClientFactory {
    HttpClient create(SendbirdAuthMain main, String endpoint, StatCollectorManager statCollectorManager);
}
