/*
 * Holds one purchase query's outcome. merge combines results from several product types into one.
 */
package com.garbenor.service.inapppurchase

import com.android.billingclient.api.Purchase

data class QueryPurchasesResult(
    val purchases: List<Purchase>,
    val hasError: Boolean,
    val errorResponseCode: Int
) {
    fun merge(other: QueryPurchasesResult): QueryPurchasesResult =
        QueryPurchasesResult(
            purchases + other.purchases,
            hasError || other.hasError,
            (if (errorResponseCode == -1) {
                other.errorResponseCode
            } else {
                errorResponseCode
            })
        )
}
