/*
 * Flattens Play Billing ProductDetails into an offer token, an intro price, a regular price and a
 * currency code. It keeps the details so they can be turned back into purchase-flow parameters.
 */
package com.garbenor.service.inapppurchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import java.util.Currency
import java.util.Locale

data class MBProduct(
    val storeProductId: String,
    val offerToken: String,
    val introPrice: Double,
    val price: Double,
    val currency: String,
    val productDetails: ProductDetails,
) {
    companion object {
        @JvmStatic
        private fun getPriceAmount(phase: ProductDetails.PricingPhase): Double = phase.priceAmountMicros / 1000000.0

        @JvmStatic
        fun createFromProductDetails(productDetails: ProductDetails): MBProduct {
            // Values are gathered by key. Any key a branch leaves out falls back to its default
            // when the product is built below.
            val mapped = when (productDetails.productType) {
                BillingClient.ProductType.SUBS -> {
                    val offerPhases = productDetails.subscriptionOfferDetails
                    // Only the first subscription offer is read.
                    val phasesDetails = offerPhases?.firstOrNull()
                    // Free phases are dropped. For phases free, 1.99 and 4.99, the list is [1.99,
                    // 4.99], giving an intro price of 1.99 and a price of 4.99. With one paid
                    // phase, the intro price is 0.0 and the price is that phase's.
                    val phasesOfThisOffer = phasesDetails?.pricingPhases?.pricingPhaseList?.filter { it.priceAmountMicros > 0 } ?: emptyList()

                    mapOf(
                        "offerToken" to (phasesDetails?.offerToken ?: ""),
                        "introPrice" to if (phasesOfThisOffer.size > 1) {
                            getPriceAmount(phasesOfThisOffer[0])
                        } else {
                            0.0
                        },
                        "price" to if (phasesOfThisOffer.size > 1) {
                            getPriceAmount(phasesOfThisOffer[1])
                        } else {
                            phasesOfThisOffer.firstOrNull()?.let { getPriceAmount(it) } ?: 0.0
                        },
                        "currency" to (phasesOfThisOffer.firstOrNull()?.priceCurrencyCode?.let {
                            Currency.getInstance(it).currencyCode
                        } ?: Currency.getInstance(Locale.getDefault()).currencyCode)
                    )
                }
                BillingClient.ProductType.INAPP -> {
                    val offerDetails = productDetails.oneTimePurchaseOfferDetails

                    // One-time products have no "introPrice" key, so their intro price becomes
                    // 0.0.
                    mapOf(
                        "offerToken" to "",
                        "price" to (offerDetails?.priceAmountMicros?.div(1000000.0) ?: 0.0),
                        "currency" to (offerDetails?.priceCurrencyCode?.let { Currency.getInstance(it).currencyCode }
                            ?: Currency.getInstance(Locale.getDefault()).currencyCode)
                    )
                }
                else -> throw IllegalStateException("Unsupported type of ProductDetails")
            }

            return MBProduct(
                productDetails.productId,
                mapped["offerToken"] as? String ?: "",
                mapped["introPrice"] as? Double ?: 0.0,
                mapped["price"] as? Double ?: 0.0,
                mapped["currency"] as? String
                    ?: Currency.getInstance(Locale.getDefault()).currencyCode,
                productDetails
            )
        }
    }

    fun toProductDetailsParams(): BillingFlowParams.ProductDetailsParams {
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
        // An empty token, such as every one-time product's, is not passed to the builder.
        if (offerToken.isNotEmpty()) {
            builder.setOfferToken(offerToken)
        }
        builder.setProductDetails(productDetails)
        return builder.build()
    }
}
