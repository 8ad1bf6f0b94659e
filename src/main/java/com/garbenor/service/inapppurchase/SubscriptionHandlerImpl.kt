/*
 * Tracks whether the user has premium access by combining Google Play billing with a marketplace
 * server. A purchase starts in startPurchase, which launches the billing flow. The billing helper
 * then reports back through the PurchaseCallback methods. Received purchases go to the server for
 * verification, and verified ones are stored, acknowledged and passed to the listener. Premium
 * status lives in a companion flag shared by all instances, is mirrored to the settings repository
 * and is announced by a local broadcast. Every entry point calls endConnection first, because it
 * is the only place the billing helper gets created.
 */
package com.garbenor.service.inapppurchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import analytics.Analytics
import billing.BillingListener
import billing.PurchaseCallback
import billing.PurchaseListener
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import services.migraine.marketPlace.UserVariant
import services.migraine.marketPlace.parameters.VerifyPurchasesParameters
import services.migraine.marketPlace.response.ProductDescription
import services.migraine.rest.client.marketplace.MarketplaceServiceClient

class SubscriptionHandlerImpl(private val client: MarketplaceServiceClient, private var context: Context? = null) : SubscriptionHandler, PurchaseCallback, CoroutineScope {
    /**
     * The SupervisorJob keeps a failing launched coroutine from cancelling its siblings or the
     * scope, and Dispatchers.Default is the base for coroutines that do not switch to IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    private var billingHelper: GooglePlayBillingHelper? = null
    private var purchaseListener: PurchaseListener? = null
    private var offersListener: BillingListener? = null

    /**
     * Each category string is sent to the server as the product category, and entries are visited
     * in declaration order, so Subscription comes before InApp.
     */
    enum class ProductType {
        Subscription {
            override val category: String = "SUBSCRIPTION"
        },
        InApp {
            override val category: String = "UNLIMITED"
        };
        abstract val category: String
    }

    /**
     * Each coroutineScope waits for its own async before map moves on, so the two category
     * requests run one after another. The result is the first owned product, checking
     * subscriptions first. Request failures propagate to fetchPurchases.
     */
    private suspend fun getOwnedProductIfExists(): ProductDescription? = MigraineServiceFactory.migraineService.let { migraineService ->
        ProductType.entries
            .map { productType -> coroutineScope { async { client.getUserProductsByCategory(migraineService.userId, productType.category, Locale.getDefault().language).products } } }
            .awaitAll()
            .flatten()
            .find { it.isOwned }
    }

    private fun resolveSubscriptionType(type: String): String = SubscriptionTypeResolver.resolveSubscriptionType(type, isRecentSubscriber())

    /**
     * Acknowledgement covers every product id even when no purchase listener is set, and it is
     * skipped only when the billing helper is absent.
     */
    private fun notifyPurchaseListeners(list: List<UserVariant>) {
        billingHelper?.acknowledgePurchases(list.map { it.externalProductId })
        list.forEach { purchaseListener?.onSuccess(it) }
    }

    /**
     * With no stored start time the default 0 gives the epoch date, so the day count is large and
     * the result is false. A start three days ago gives 3 <= 7, which is true.
     */
    private fun isRecentSubscriber(): Boolean {
        val source = Date(SettingsRepositoryFactory.instance.getLong("PREMIUM_SUBSCRIPTION_START_TIME", 0L))
        return DateTimeUtils.getPeriodBetween(source, Date(), ChronoUnit.DAYS, false).days <= 7
    }

    /**
     * A null product does nothing, so the listener and context are left unchanged. The activity
     * becomes the context used for later broadcasts.
     */
    private fun startPurchase2(activity: Activity, product: MBProduct?, listener: PurchaseListener?) {
        product?.let {
            endConnection(activity)
            purchaseListener = listener
            context = activity
            billingHelper?.launchBillingFlow(activity, GooglePlayBillingUtil.accountIdHash, it)
        }
    }

    /**
     * A null description means not premium, an empty product code and the DEFAULT product type.
     * The shared flag is updated before the broadcast is sent, so isPremium already reflects the
     * new value for receivers.
     */
    private fun savePremiumMembershipStatus(description: ProductDescription?) {
        premiumStatus = description?.isOwned ?: false
        val productCode: String = description?.let { resolveSubscriptionType(it.externalProductId) } ?: ""
        val intent = Intent("com.garbenor.migraineapp.subscription_status_changed")
        BroadcastManagers.getLocalBroadcastManager().sendBroadcast(context, intent)
        SettingsRepositoryFactory.instance.edit(false) {
            putBoolean("PREMIUM_SUBSCRIPTION_STATUS", premiumStatus)
            putString("PREMIUM_SUBSCRIPTION_TYPE", productCode)
            putEnum("PREMIUM_OWNED_PRODUCT_TYPE", description?.type ?: services.migraine.marketPlace.ProductType.DEFAULT)
        }
        MigraineServiceFactory.migraineService.userProfile?.let { Analytics.updateUser(it.toAnalyticsUser()) }
    }

    /**
     * An id qualifies only if it contains "yearly" but not "yearly_". For example,
     * "premium_yearly" is stored and "premium_yearly_trial" is skipped. When several entries
     * qualify, the last one overwrites the others.
     */
    private fun saveSubscriptionStartTime(list: List<UserVariant>) {
        list.forEach {
            val prodName = it.externalProductId.lowercase()
            if (prodName.contains("yearly") && !prodName.contains("yearly_")) {
                SettingsRepositoryFactory.instance.edit().putLong("PREMIUM_SUBSCRIPTION_START_TIME", it.startTime.toLong()).apply()
            }
        }
    }

    /**
     * A null or empty paidProducts list is reported as UNVERIFIED_PURCHASES.
     * refreshPremiumMembershipStatus launches its own coroutine, so listeners may be notified
     * before the new status is saved.
     */
    private fun verifySubscriptionsWithServer(list: List<UserVariant>) {
        val params = VerifyPurchasesParameters().apply { purchases = list }
        val migraineService = MigraineServiceFactory.migraineService
        launch(Dispatchers.IO) {
            try {
                client.verifyPurchases(migraineService.userId, params)
                    .paidProducts
                    ?.takeIf { !it.isEmpty() }
                    ?.apply {
                        saveSubscriptionStartTime(this)
                        refreshPremiumMembershipStatus()
                        notifyPurchaseListeners(this)
                    }
                    ?: purchaseListener?.onError(SubscriptionError.UNVERIFIED_PURCHASES)
            } catch (e: Exception) {
                // Rethrowing lets coroutine cancellation propagate instead of being reported as a
                // verification failure.
                if (e is CancellationException) throw e
                MainApplication.logException(tag, e)
                purchaseListener?.onError(SubscriptionError.UNVERIFIED_PURCHASES)
            }
        }
    }

    /**
     * Both a null list and an empty list count as NO_PURCHASES, and no server call is made.
     */
    override fun onPurchasesReceived(list: List<UserVariant>?) {
        if (list.isNullOrEmpty()) purchaseListener?.onError(SubscriptionError.NO_PURCHASES) else verifySubscriptionsWithServer(list)
    }

    override fun onPurchaseStateUnspecified() {
        purchaseListener?.onError(SubscriptionError.STATUS_UNKNOWN)
    }

    override fun startPurchase(activity: Activity, product: MBProduct?, listener: PurchaseListener?) {
        Analytics.sendEventToAnalytics(activity, "in_app_purchases_subscription_purchase_started")
        startPurchase2(activity, product, listener)
    }

    /**
     * Returns the product code saved by savePremiumMembershipStatus, or an empty string if none
     * was saved.
     */
    override fun getProductId(): String = SettingsRepositoryFactory.instance.getString("PREMIUM_SUBSCRIPTION_TYPE", "")!!

    /**
     * Both category requests run concurrently here because async is called directly inside the IO
     * coroutine. A failing category is logged and dropped as null, and the remaining pairs go to
     * the billing helper. Listener callbacks switch to Main.
     */
    override fun startConnection(context: Context, listener: BillingListener?) {
        Analytics.sendEventToAnalytics(context, "in_app_purchases_fetch_subscription_offers")
        endConnection(context)
        this.context = context
        offersListener = listener

        (MigraineServiceFactory.migraineService)
            .let { migraineService ->
                launch(Dispatchers.IO) {
                    try {
                        ProductType.entries
                            .map { productType ->
                                async {
                                    try {
                                        Pair(
                                            productType,
                                            client.getUserProductsByCategory(migraineService.userId, productType.category, Locale.getDefault().language)
                                                .products
                                                .map { prod -> prod.externalProductId }
                                        )
                                    } catch (e: Exception) {
                                        if (e is CancellationException) throw e
                                        MainApplication.logException(tag, e)
                                        null
                                    }
                                }
                            }
                            .awaitAll()
                            .filterNotNull()
                            .let {
                                val productDetails = billingHelper?.fetchSubscriptionOffers(it)
                                // A null result, which occurs when billingHelper is absent, is
                                // treated the same as an empty list.
                                if (productDetails.isNullOrEmpty()) {
                                    withContext(Dispatchers.Main) { offersListener?.onError(IllegalStateException("No products info loaded!")) }
                                } else {
                                    withContext(Dispatchers.Main) { offersListener?.onSubscriptionOffersFetched(productDetails) }
                                }
                            }
                    } catch (e: Exception) {
                        // Any failure outside the per-category requests, including one from
                        // fetchSubscriptionOffers, is logged and passed to the offers listener.
                        MainApplication.logException(tag, e)
                        withContext(Dispatchers.Main) { offersListener?.onError(e) }
                    }
                }
            }
    }

    override fun onPurchasePending() {
        purchaseListener?.onError(SubscriptionError.PENDING_PAYMENT)
    }

    /**
     * On failure the persisted status is returned and the shared flag is left as it was. On
     * success the shared flag is overwritten, even when no product is owned.
     */
    override suspend fun fetchPurchases(): Boolean {
        return try {
            val owned = getOwnedProductIfExists()
            savePremiumMembershipStatus(owned)

            owned?.isOwned ?: false;
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            MainApplication.logException(tag, e)
            SettingsRepositoryFactory.instance.getBoolean("PREMIUM_SUBSCRIPTION_STATUS", false)
        }
    }

    /**
     * No listener is passed, so verified purchases update the stored status, but success and error
     * callbacks reach no one.
     */
    override fun startBillingClient(context: Context) {
        refreshGooglePlayPurchases(context, null)
    }

    /**
     * Creates the billing helper only once. Later calls ignore their context, so the helper keeps
     * the first one it was given.
     */
    override fun endConnection(context: Context) {
        if (billingHelper == null) {
            billingHelper = GooglePlayBillingHelper(context, this)
        }
    }

    override fun onSubscriptionsNotSupported() {
        purchaseListener?.onError(SubscriptionError.NOT_SUPPORTED)
    }

    override fun isPremium(): Boolean = premiumStatus

    override fun refreshPremiumMembershipStatus(refreshListener: RefreshListener?) {
        // Runs fetchPurchases on IO and discards the Boolean it returns.
        launch(Dispatchers.IO) { fetchPurchases();withContext(Dispatchers.Main) {  } }
    }

    // Maps billing response codes to subscription errors
    override fun onBillingError(errorCode: Int) =
        purchaseListener
            ?.let {
                // Without a purchase listener the error is dropped and Unit is returned. Codes not
                // listed fall to UNEXPECTED_FAILURE, the same as 3, 5, 6 and 8.
                when (errorCode) {
                    -3,
                    -1,
                    2 -> it.onError(SubscriptionError.CONNECTION_FAILURE)
                    1 -> it.onError(SubscriptionError.USER_CANCELED)
                    -2,
                    4,
                    7 -> it.onError(SubscriptionError.INVALID_PURCHASE)
                    3,
                    5,
                    6,
                    8 -> it.onError(SubscriptionError.UNEXPECTED_FAILURE)
                    else -> it.onError(SubscriptionError.UNEXPECTED_FAILURE)
                }
            }
            ?: Unit

    /**
     * Replaces the purchase listener even with null. Results arrive later through the
     * PurchaseCallback methods, for example onPurchasesReceived.
     */
    fun refreshGooglePlayPurchases(context: Context, listener: PurchaseListener?): Unit {
        Analytics.sendEventToAnalytics(context, "in_app_purchases_refresh_with_google_play")
        endConnection(context)
        this.context = context
        this.purchaseListener = listener
        launch(Dispatchers.IO) { billingHelper?.fetchSubscriptionPurchasesAsync() }
    }

    interface RefreshListener

    companion object {
        val tag: String = SubscriptionHandlerImpl::class.java.simpleName
        /**
         * Read from settings when the companion is first initialized, shared by all instances, and
         * written only by savePremiumMembershipStatus.
         */
        private var premiumStatus = SettingsRepositoryFactory.instance.getBoolean("PREMIUM_SUBSCRIPTION_STATUS", false)
    }
}
