/*
 * Helpers for the Play Billing client. They map its purchases to the app's Purchase type, hash the
 * current user's id and query the owned purchases of one product type into a QueryPurchasesResult.
 */
package com.garbenor.service.inapppurchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.garbenor.android.common.ObjectUtils
import com.garbenor.service.migraine.MigraineServiceFactory

object GooglePlayBillingUtil {

    @JvmStatic
    fun mapGooglePlayPurchasesToPurchases(purchasesList: List<Purchase>): List<services.migraine.marketPlace.Purchase> =
        purchasesList.map { purchase ->
            services.migraine.marketPlace.Purchase(
                purchase.products[0],
                purchase.purchaseToken
            )
        }


    /**
     * Hash of the current user's id.
     */
    @JvmStatic
    val accountIdHash: String
        get() = ObjectUtils.hash(MigraineServiceFactory.migraineService.userId).toString()

    fun List<Purchase>.toPurchases(): List<services.migraine.marketPlace.Purchase> =
        mapGooglePlayPurchasesToPurchases(this)

    suspend fun getPurchasesForType(client: BillingClient, productType: String): QueryPurchasesResult {
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        // This suspends until the billing client returns its result.
        val result = client.queryPurchasesAsync(params)
        // The response code is kept even on success, so a successful result carries OK rather than
        // -1.
        return QueryPurchasesResult(
            purchases = result.purchasesList,
            hasError = result.billingResult.responseCode != BillingClient.BillingResponseCode.OK,
            errorResponseCode = result.billingResult.responseCode
        )
    }
}
