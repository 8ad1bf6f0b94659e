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
        private fun getPriceAmount(phase: ProductDetails.PricingPhase): Double = phase.a() / 1000000.0

        @JvmStatic
        fun createFromProductDetails(productDetails: ProductDetails): MBProduct {
            // Only SUBS and INAPP are handled; any other type throws IllegalStateException.
            val mapped = when (productDetails.e()) {
                BillingClient.ProductType.SUBS -> {
                    val offerPhases = productDetails.f()
                    val phasesDetails = offerPhases?.firstOrNull()
                    // Only the first offer is read, and phases whose a() is not positive are left
                    // out.
                    val phasesOfThisOffer = phasesDetails?.b()?.a()?.filter { it.a() > 0 } ?: emptyList()

                    mapOf(
                        "offerToken" to (phasesDetails?.a() ?: ""),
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
                        "currency" to (phasesOfThisOffer.firstOrNull()?.b()?.let {
                            Currency.getInstance(it).currencyCode
                        } ?: Currency.getInstance(Locale.getDefault()).currencyCode)
                    )
                }
                // One-time products have no offer token or intro price, so introPrice becomes 0.0
                // below.
                BillingClient.ProductType.INAPP -> {
                    val offerDetails = productDetails.b()

                    mapOf(
                        "offerToken" to "",
                        "price" to (offerDetails?.b()?.div(1000000.0) ?: 0.0),
                        "currency" to (offerDetails?.c()?.let { Currency.getInstance(it).currencyCode }
                            ?: Currency.getInstance(Locale.getDefault()).currencyCode)
                    )
                }
                else -> throw IllegalStateException("Unsupported type of ProductDetails")
            }

            // Values come out of a map of Any, so each cast carries its own default.
            return MBProduct(
                productDetails.d(),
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
        // An empty token is never set on the builder.
        if (offerToken.isNotEmpty()) {
            builder.b(offerToken)
        }
        builder.c(productDetails)
        return builder.a()
    }
}
