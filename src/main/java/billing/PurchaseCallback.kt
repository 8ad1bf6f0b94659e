package billing

import services.migraine.marketPlace.UserVariant

/** What the Google Play billing helper reports about purchases. */
interface PurchaseCallback {
    fun onPurchasePending()

    fun onPurchaseStateUnspecified()

    /** The purchased products and their tokens; null when the store sent none. */
    fun onPurchasesReceived(purchases: List<UserVariant>?)

    fun onBillingError(errorCode: Int)

    fun onSubscriptionsNotSupported()
}
