package billing

import com.garbenor.service.inapppurchase.SubscriptionError
import services.migraine.marketPlace.UserVariant

/** Told how a purchase started through the SubscriptionHandler ended. */
interface PurchaseListener {
    /** The server verified the purchase. */
    fun onSuccess(purchase: UserVariant)

    fun onError(error: SubscriptionError)
}
