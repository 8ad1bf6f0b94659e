/*
 * Asks the subscription handler for purchases and resolves the React Native promise with a map.
 * The map's isPremium flag holds that result, and the promise is resolved on the main dispatcher.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMBplusStatus(promise: Promise) {
    val subscriptionHandler = SubscriptionHandlerProvider.subscriptionHandler
    val isPremium = subscriptionHandler.fetchPurchases()
    val map = Arguments.createMap()
    map.putBoolean("isPremium", isPremium as Boolean)
    withContext(Dispatchers.Main) {
        promise.resolve(map)
    }
}
