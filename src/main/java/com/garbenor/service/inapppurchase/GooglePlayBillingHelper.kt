/*
 * Wraps the Play Billing client so the app can connect on demand, read product details and
 * existing purchases, start purchase flows, and acknowledge purchases later. Results go out
 * through the PurchaseCallback listener, both from the client's purchase-update callback and from
 * the suspend fetch methods. Tokens of unacknowledged purchases are kept per product id in a map.
 * handlePurchases and fetchSubscriptionPurchasesAsync fill it, and a successful acknowledge
 * removes the entry. Connecting goes through whenConnected, which reuses a ready client or starts
 * a connection; the suspend variant turns that into a single true or false result.
 */
package com.garbenor.service.inapppurchase

import android.app.Activity
import android.content.Context
import android.util.Log
import billing.PurchaseCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.garbenor.migraineapp.controller.MainApplication
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger

/**
 * Registered as the client's PurchasesUpdatedListener, so results of launchBillingFlow come back
 * through onPurchasesUpdated rather than as a return value.
 */
class GooglePlayBillingHelper(context: Context, private val listener: PurchaseCallback) :
    PurchasesUpdatedListener {

    companion object TagAccessor {
        /**
         * Simple class name, used as the log and error-report tag throughout.
         */
        val TAG = GooglePlayBillingHelper::class.java.simpleName
    }

    /**
     * Passes this helper as the purchase listener while it is still being constructed; pending
     * one-time purchases are allowed, and the client may reconnect the service on its own.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()

    // Purchase tokens of products that have not been acknowledged yet, keyed by product id.
    private val pendingAcknowledgeTokens = HashMap<String, String>()

    /**
     * True only when the SUBSCRIPTIONS feature check answers OK. Callers use it as a gate for
     * in-app products as well, so an unsupported device gets empty results for every product type.
     */
    private fun isSubscriptionSupported(): Boolean {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Suspends until one connection attempt settles. The isActive checks stop a second callback,
     * such as a disconnect after setup, or a cancelled caller from resuming again, which would
     * throw.
     */
    private suspend fun establishConnection(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            whenConnected(object : ConnectionCallback {
                override fun onConnectionFailed() {
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }

                override fun onClientConnected() {
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }
            })
        }
    }

    /**
     * A ready client calls back at once on the caller's thread. Otherwise setup code OK means
     * connected, and any other code or a service disconnect means failed. A disconnect may still
     * arrive after a successful setup.
     */
    private fun whenConnected(callback: ConnectionCallback) {
        if (billingClient.isReady()) {
            callback.onClientConnected()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    callback.onConnectionFailed()
                }

                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        callback.onClientConnected()
                    } else {
                        callback.onConnectionFailed()
                    }
                }
            })
        }
    }

    /**
     * Callback form of the connection step for non-suspend callers; by default a failure is only
     * logged.
     */
    private fun establishConnection(
        onConnected: () -> Unit,
        onNotConnected: () -> Unit = { logConnectionLost() }
    ) {
        whenConnected(object : ConnectionCallback {
            override fun onConnectionFailed() {
               onNotConnected()
            }

            override fun onClientConnected() {
                onConnected()
            }
        })
    }


    private fun logConnectionLost() {
        Logger.tag(TAG).log("Billing client connection lost.")
    }


    /**
     * Turns each PURCHASED item into the app's Purchase and logs a Branch purchase event for it.
     * Pending and unspecified items only notify the listener, once per item. The listener always
     * receives the list at the end, empty when nothing was purchased. Example: [A purchased and
     * unacknowledged, B pending] gives one onPurchasePending call, stores A's token, and delivers
     * [A].
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        val transformedPurchases = mutableListOf<services.migraine.marketPlace.Purchase>()
        for (purchase in purchases) {
            // Grant entitlement to the user.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Only the first product id of a purchase is used as its key and in the converted
                // purchase.
                val productId = purchase.products.get(0)
                val p = services.migraine.marketPlace.Purchase(productId, purchase.purchaseToken)
                transformedPurchases.add(p)
                // Event logging errors are reported and swallowed so the remaining purchases are
                // still handled.
                try {
                    BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).setTransactionID(purchase.orderId).logEvent(MainApplication.getInstance())
                } catch (ex: Exception) {
                    MainApplication.logException(TAG, ex)
                }
                // Keep the token of a purchase that is not acknowledged yet so it can be acknowledged later.
                if (!purchase.isAcknowledged) {
                    pendingAcknowledgeTokens[productId] = purchase.purchaseToken
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                listener.onPurchasePending()
            } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                listener.onPurchaseStateUnspecified()
            }
        }
        listener.onPurchasesReceived(transformedPurchases)
    }

    /**
     * OK with a list goes to handlePurchases. OK without a list delivers null. Every other
     * response code, including a user cancel, goes to onBillingError.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                handlePurchases(purchases)
                return
            }
            listener.onPurchasesReceived(null)
        } else {
            listener.onBillingError(result.responseCode)
        }
    }


    /**
     * Only ids with a stored token are acted on; the rest are skipped. Each entry is removed only
     * after an OK acknowledge, so failures stay in the map for a later call.
     */
    fun acknowledgePurchases(productIds: List<String>) {
        for (productId in productIds) {
            if (pendingAcknowledgeTokens.containsKey(productId)) {
                val token = pendingAcknowledgeTokens[productId]
                var acknowledgePurchaseParams: AcknowledgePurchaseParams? = null
                if (token != null) {
                    acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(token)
                        .build()
                }
                // Each product gets its own connection check, so an unready client may be asked to
                // connect once per id.
                whenConnected(AcknowledgeOnConnect(acknowledgePurchaseParams, this, productId))
            }
        }
    }

    /**
     * Expects an already connected client, since it never connects by itself. It resumes with the
     * requested products, or with an empty list when subscriptions are unsupported or the query
     * fails.
     */
    suspend fun queryProductDetails(productIds: List<String>, productType: String): List<ProductDetails> =
        suspendCancellableCoroutine { continuation ->
            if (!isSubscriptionSupported()) {
                if (continuation.isActive) {
                    continuation.resume(emptyList())
                }
                return@suspendCancellableCoroutine
            }

            val productList = productIds.map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            }

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, ProductDetailsCallback(continuation, productIds))
        }

    /**
     * Maps each (type, ids) pair to a product details query, then flattens the results and
     * converts them to MBProduct. Each async runs inside its own coroutineScope, which waits for
     * its child, so the queries run one after another.
     */
    suspend fun fetchSubscriptionOffers(
        productTypeIds: List<Pair<SubscriptionHandlerImpl.ProductType, List<String>>>
    ): List<MBProduct> {
        // An empty request is recorded as an error and yields no products.
        if (productTypeIds.isEmpty()) {
            val e = IllegalStateException("Product data is empty!")
            MainApplication.recordError(TAG, e)
            return emptyList()
        }

        // A failed connection yields an empty list rather than an error.
        if (!establishConnection()) return emptyList()

        return try {
            productTypeIds.map { (productType, productIds) ->
                coroutineScope {
                    async {
                        val typeStr = when (productType) {
                            SubscriptionHandlerImpl.ProductType.Subscription -> BillingClient.ProductType.SUBS
                            SubscriptionHandlerImpl.ProductType.InApp -> BillingClient.ProductType.INAPP
                        }
                        queryProductDetails(productIds, typeStr)
                    }
                }
            }.awaitAll().flatten().map { MBProduct.createFromProductDetails(it) }
        } catch (e: Exception) {
            MainApplication.recordError(TAG, e)
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Reads owned subscription and in-app purchases after connecting and checking support. It
     * records unacknowledged tokens and then hands the converted purchases to the listener.
     */
    suspend fun fetchSubscriptionPurchasesAsync() {
        if (!establishConnection()) {
            Log.d(TAG, "Billing client connection lost")
            return
        }

        if (!isSubscriptionSupported()) {
            listener.onSubscriptionsNotSupported()
            return
        }

        val subsFuture = GooglePlayBillingUtil.getPurchasesForType(billingClient, BillingClient.ProductType.SUBS)
        val inappFuture = GooglePlayBillingUtil.getPurchasesForType(billingClient, BillingClient.ProductType.INAPP)

        // Both queries are combined into one reply, so a single error flag decides whether any
        // purchases are delivered.
        val purchasesReply = subsFuture.merge(inappFuture)

        if (purchasesReply.hasError) {
            listener.onBillingError(purchasesReply.errorResponseCode)
        } else {
            // Keep track of purchases that are not acknowledged yet.
            for (purchase in purchasesReply.purchases) {
                if (!purchase.isAcknowledged) {
                    // Keyed by the first product id, matching handlePurchases, so
                    // acknowledgePurchases can find it.
                    pendingAcknowledgeTokens[purchase.products.get(0)] = purchase.purchaseToken
                }
            }
            listener.onPurchasesReceived(GooglePlayBillingUtil.mapGooglePlayPurchasesToPurchases(purchasesReply.purchases))
        }
    }

    /**
     * Starts the purchase UI for one product, tagged with the user's account id. The outcome
     * arrives later in onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, userAccountId: String, mbProduct: MBProduct) {
        establishConnection(
            onConnected = {
                if (isSubscriptionSupported()) {
                    val billingFlowParams: BillingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setObfuscatedAccountId(userAccountId)
                        .setProductDetailsParamsList(listOf(mbProduct.toProductDetailsParams()))
                        .build()
                    billingClient.launchBillingFlow(
                        activity,
                        billingFlowParams
                    )
                } else {
                    listener.onSubscriptionsNotSupported()
                }
            },
            onNotConnected = {
                Logger.tag(TAG).log("Billing client connection lost")
            }
        )
    }

    /**
     * Bridges the async product query back to the suspended caller.
     */
    private class ProductDetailsCallback(
        private val continuation: CancellableContinuation<List<ProductDetails>>,
        private val productIds: List<String>
    ) : ProductDetailsResponseListener {
        override fun onProductDetailsResponse(
            result: BillingResult,
            queryProductDetailsResult: QueryProductDetailsResult
        ) {
            val productDetailsList = queryProductDetailsResult.productDetailsList
            // Resumes only while the caller still waits, and otherwise drops the result.
            if (result.responseCode == BillingClient.BillingResponseCode.OK &&
                continuation.isActive
            ) {
                // Keep only the requested products.
                val details = productDetailsList.filter { it.productId in productIds }
                continuation.resume(details)
            } else {
                if (continuation.isActive) {
                    continuation.resume(emptyList())
                }
            }
        }
    }

    /**
     * Outcome of one connection attempt, as reported by whenConnected.
     */
    interface ConnectionCallback {
        fun onConnectionFailed()
        fun onClientConnected()
    }

    /**
     * Acknowledges one product's purchase once connected, reaching the helper's private client and
     * token map through the helper reference.
     */
    private class AcknowledgeOnConnect(
        private val params: AcknowledgePurchaseParams?,
        private val helper: GooglePlayBillingHelper,
        private val productId: String
    ) : ConnectionCallback {
        /**
         * A failed connection leaves the token in the map for a later acknowledgePurchases call.
         */
        override fun onConnectionFailed() {
            // do nothing
        }

        override fun onClientConnected() {
            // Null params mean no token was found, so nothing is sent.
            if (params != null) {
                helper.billingClient.acknowledgePurchase(params,
                    AcknowledgePurchaseResponseListener { billingResult: BillingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Removed only on OK; other results keep the token so the acknowledge
                            // can be retried.
                            helper.pendingAcknowledgeTokens.remove(productId)
                        }
                    })
            }
        }

    }



}
