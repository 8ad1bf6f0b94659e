/*
 * Defines a subscription handler: billing connection lifecycle, fetching purchases, starting a
 * purchase and reporting premium status.
 */
package com.garbenor.service.inapppurchase

import android.app.Activity
import android.content.Context
import billing.BillingListener
import billing.PurchaseListener

interface SubscriptionHandler {
    fun getProductId(): String
    suspend fun fetchPurchases(): Boolean
    fun isPremium(): Boolean
    /**
     * These defaults all report isPremium, and mbpType reports getProductId. An implementation
     * only overrides them when they should differ.
     */
    fun isSubscribed(): Boolean = isPremium()
    fun hasActiveSubscription(): Boolean = isPremium()
    fun isMbp(): Boolean = isPremium()
    fun mbpType(): String = getProductId()
    fun refreshPremiumMembershipStatus(listener: SubscriptionHandlerImpl.RefreshListener? = null)
    fun startPurchase(
        activityToSubscribe: Activity,
        mbProduct: MBProduct?,
        listener: PurchaseListener?
    )

    fun startConnection(activityIn: Context, billingListener: BillingListener?)
    fun endConnection(activityIn: Context)
    fun startBillingClient(activityIn: Context)

    companion object
}
