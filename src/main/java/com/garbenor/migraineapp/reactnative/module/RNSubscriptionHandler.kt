/*
 * Connects subscription store data and purchases to React Native. getSkuDetails opens the billing
 * connection and caches the store products it receives by store id. It then fetches a subscription
 * carousel card from the migraine service and merges both into one map for the promise. subscribe
 * looks the chosen product up in that cache and starts a purchase whose outcome PurchaseHandler
 * reports. For that reason, subscribe only finds products after getSkuDetails has delivered them.
 * Connection failures resolve with empty options rather than rejecting.
 */
package com.garbenor.migraineapp.reactnative.module

import analytics.Analytics
import analytics.EventKeys
import billing.BillingListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.writableArrayFrom
import com.garbenor.migraineapp.util.writableArrayOf
import com.garbenor.migraineapp.util.writableMapOf
import com.garbenor.service.inapppurchase.MBProduct
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import services.common.ConnectionException
import java.util.concurrent.CancellationException

class RNSubscriptionHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext),
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    companion object {
        private const val TAG = "RNSubscriptionHandler"
        private const val MODULE_NAME = "NativeSubscriptionHandler"
        const val KEY_SUBSCRIPTION_OPTIONS = "subscription_options"
        const val KEY_OFFERS = "offers"
        const val SUBSCRIPTION_CARD_TYPE = "subscription_v3"
        const val KEY_PRICE = "price"
        const val KEY_INTRO_PRICE = "introPrice"
        const val KEY_CURRENCY = "currency"
        const val KEY_IDENTIFIER = "identifier"
        const val KEY_PROMOTION_START = "promotion_start"
        const val KEY_PROMOTION_END = "promotion_end"
        const val KEY_PROMOTION_LANGUAGES = "promotion_languages"
        const val KEY_UNLIMITED_DISCOUNT_PERCENTAGE = "unlimited_discount_percentage"
    }
    /**
     * Written only when offers are fetched and read by subscribe. It stays null until products
     * arrive and is replaced as a whole on each fetch.
     */
    private var productDetailsMap: Map<String, MBProduct>? = null


    /**
     * associateBy keeps the last product when two share a storeProductId.
     */
    private fun buildProductDetailMap(products: List<MBProduct>) {
        productDetailsMap = products.associateBy { it.storeProductId }
    }

    /**
     * Each product becomes a map of price, intro price, currency and store id, in list order.
     */
    internal fun buildSubscriptionOptions(products: List<MBProduct>): WritableArray {
        return writableArrayFrom(products.map {
            writableMapOf(
                KEY_PRICE to it.price,
                KEY_INTRO_PRICE to it.introPrice,
                KEY_CURRENCY to it.currency,
                KEY_IDENTIFIER to it.storeProductId
            )
        })
    }

    /**
     * Fallback result with an empty options array and a null offers entry, sent when a connection
     * fails.
     */
    internal fun getDefaultResult() = writableMapOf(KEY_SUBSCRIPTION_OPTIONS to WritableNativeArray(), KEY_OFFERS to null)

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun getSkuDetails(sourceName: String, promise: Promise?) {
        // Without a current activity, no billing connection is made and the promise is rejected
        // with a bare Throwable.
        reactApplicationContext.currentActivity
            ?.let { currentActivity ->
                val subscriptionHandler = SubscriptionHandlerProvider.subscriptionHandler
                // The application's current context is preferred over the React activity when it
                // is set.
                val activity = MainApplication.getCurrentContext() ?: currentActivity
                // The stored campaign id may be null and is passed as-is to the carousel request.
                val campaignId = PreferenceUtils.getDefaultSharedPreferences(activity).getString("campaign_id", null)
                Logger.info("Campaign ID: $campaignId")
                subscriptionHandler.startConnection(activity, object : BillingListener {
                    override fun onSubscriptionOffersFetched(products: List<MBProduct>?) {
                        // A null product list leaves the earlier cache in place, and the options
                        // array below falls back to empty.
                        products?.let { buildProductDetailMap(it) }
                        // The service request runs on the IO dispatcher rather than on the billing
                        // callback's thread.
                        launch(Dispatchers.IO) {
                            val subscriptionData = try {
                                MigraineServiceFactory.migraineService.getSubscriptionCarouselByTypeAndSourceName(
                                    SUBSCRIPTION_CARD_TYPE, sourceName, campaignId
                                )
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                // Without a connection, answer with empty options instead of failing
                                if (e is ConnectionException) {
                                    promise?.resolve(getDefaultResult())
                                } else {
                                    MainApplication.logException(TAG, e)
                                    promise?.reject(e)
                                }
                                // Null signals that the catch already settled the promise, so no
                                // response is built.
                                null
                            }
                            if (subscriptionData != null) {
                                val response = WritableNativeMap().apply {
                                    val options = products?.let { list -> buildSubscriptionOptions(list) } ?: writableArrayOf()
                                    putString("json_data", subscriptionData.jsonData)
                                    putString("cardTitle", subscriptionData.name)
                                    putArray(KEY_SUBSCRIPTION_OPTIONS, options)
                                    putString(KEY_OFFERS, subscriptionData.offers)
                                    // Promotion dates are sent as ISO-8601 instant strings, or
                                    // null when unset.
                                    putString(KEY_PROMOTION_START, subscriptionData.promotionStart?.toInstant()?.toString())
                                    putString(KEY_PROMOTION_END, subscriptionData.promotionEnd?.toInstant()?.toString())
                                    putString(KEY_PROMOTION_LANGUAGES, subscriptionData.lang)
                                    // The discount percentage is always sent as a string.
                                    putString(KEY_UNLIMITED_DISCOUNT_PERCENTAGE, subscriptionData.unlimitedDiscountPercentage.toString())
                                }
                                promise?.resolve(response)
                            }
                        }
                    }

                    // Billing connection errors follow the same rule as service errors: a
                    // ConnectionException resolves with the default result, anything else rejects.
                    override fun onError(e: Exception) {
                        if (e is ConnectionException) {
                            promise?.resolve(getDefaultResult())
                        } else {
                            promise?.reject(e)
                        }
                    }
                })
            }
            ?: promise?.reject(Throwable())
    }

    @ReactMethod
    fun subscribe(productId: String, promise: Promise?) {
        // An unknown product id, including any call made before products are cached, resolves with
        // the error code instead of rejecting.
        productDetailsMap?.get(productId)?.let { productDetail ->
            reactApplicationContext.currentActivity
                ?.let { currentActivity ->
                    Analytics.sendEventToAnalytics(currentActivity, "susbcription-landing-cta-click")
                    // PurchaseHandler receives this module so it can build the analytics
                    // attributes after a successful purchase.
                    SubscriptionHandlerProvider.subscriptionHandler.startPurchase(
                        currentActivity, productDetail, PurchaseHandler(currentActivity, this, productDetail, promise)
                    )
                }
                ?: run {
                    promise?.resolve("subscription_purchase_error")
                }
        }
            ?: run {
                promise?.resolve("subscription_purchase_error")
            }
    }

    /**
     * A null product gives an empty product id attribute.
     */
    internal fun getSubscriptionAnalyticsAttr(productD: MBProduct?) = mapOf(
        EventKeys.productExternalIdKey to (productD?.storeProductId ?: "")
    )
}
