package billing

import com.garbenor.service.inapppurchase.MBProduct

/** Told which subscription offers the store has for the user. */
interface BillingListener {
    fun onSubscriptionOffersFetched(products: List<MBProduct>?)

    /** No offers could be loaded: the listener hears of no products. */
    fun onError(e: Exception) {
        onSubscriptionOffersFetched(null)
    }
}
