/*
 * Builds SendbirdAuthMain from init params by wrapping the context's connectivity service in a
 * NetworkReceiver and passing on the three injected providers. Equality and hashing compare only
 * those providers, so two factories that hold equal providers count as equal.
 */
package com.sendbird.android.auth

import android.content.Context
import android.net.ConnectivityManager

internal class SendbirdAuthFactory(
    private val webSocketClientProvider: WebSocketClientFactory,
    private val requestQueueProvider: RequestQueueFactory,
    private val apiClientProvider: SendbirdClientFactory
) {
    fun createSdk(
        params: SendbirdAuthInitParams,
        applicationStateHandler: ApplicationStateHandler
    ): SendbirdAuthMain {
        // The cast throws if the system service is missing or has a different type.
        val connectivityManager =
            params.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return SendbirdAuthMain(
            initParams = params,
            appStateHandler = applicationStateHandler,
            connectivityManager = NetworkReceiver(connectivityManager),
            requestQueueProvider = requestQueueProvider,
            apiClientProvider = apiClientProvider,
            webSocketClientProvider = webSocketClientProvider
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendbirdAuthFactory) return false
        return webSocketClientProvider == other.webSocketClientProvider &&
                requestQueueProvider == other.requestQueueProvider &&
                apiClientProvider == other.apiClientProvider
    }

    /**
     * Combines the three provider hashes with the multiplier 31, matching the fields compared in
     * equals.
     */
    override fun hashCode(): Int =
        (webSocketClientProvider.hashCode() * 31 + requestQueueProvider.hashCode()) * 31 + apiClientProvider.hashCode()
}
