/*
 * Defines the default provider lambdas, one each for the web socket client, the request queue and
 * the API client, and each passes its arguments unchanged to the matching create function.
 */
package com.sendbird.android.auth

import factory.createApiClient
import factory.createRequestQueue
import factory.createWebSocketClient

internal val defaultWebSocketClientProvider =
    WebSocketClientFactory { main -> createWebSocketClient(main) }

internal val defaultRequestQueueProvider =
    RequestQueueFactory { main, apiClient, webSocketClient ->
        createRequestQueue(main, apiClient, webSocketClient)
    }

internal val defaultApiClientProvider =
    SendbirdClientFactory { main, baseUrl, statCollectorManager ->
        createApiClient(main, baseUrl, statCollectorManager)
    }
