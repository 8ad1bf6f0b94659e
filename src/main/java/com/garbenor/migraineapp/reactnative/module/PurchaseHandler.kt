/*
 * Turns the outcome of one billing purchase into the result for the JavaScript promise. On failure
 * it posts error handling to the main thread and resolves with an error code. On success it sends
 * an analytics event for the product and resolves with an empty string, so neither path rejects.
 */
package com.garbenor.migraineapp.reactnative.module

import android.app.Activity
import android.os.Handler
import android.os.Looper
import analytics.Analytics
import billing.PurchaseListener
import com.facebook.react.bridge.Promise
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.service.inapppurchase.MBProduct
import com.garbenor.service.inapppurchase.SubscriptionError
import app.resources.R
import services.migraine.marketPlace.UserVariant

class PurchaseHandler(
    private val activity: Activity,
    private val handler: RNSubscriptionHandler,
    private val product: MBProduct,
    private val promise: Promise?
): PurchaseListener {

    override fun onError(error: SubscriptionError) {
        // Error handling needs an Activity string lookup and runs on the main looper; the promise
        // below resolves without waiting for it.
        Handler(Looper.getMainLooper()).post {
            ErrorHandler.handleError(activity, RuntimeException(activity.getString(R.string.subscriptionPurchaseError)), activity.getString(
                R.string.subscriptionPurchaseError))
        }
        promise?.resolve("subscription_purchase_error")
    }

    override fun onSuccess(purchase: UserVariant) {
        Analytics.sendEventToAnalytics(activity, "in_app_purchases_successful_subscription", handler.getSubscriptionAnalyticsAttr(product))
        promise?.resolve("")
    }
}
