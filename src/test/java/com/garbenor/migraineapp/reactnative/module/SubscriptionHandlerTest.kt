package com.garbenor.migraineapp.reactnative.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import billing.PurchaseListener
import broadcast.BroadcastManagers
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.service.inapppurchase.SubscriptionError
import com.garbenor.service.inapppurchase.SubscriptionHandlerImpl
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import host.AppBackend
import host.JsCall.answer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import services.migraine.marketPlace.UserVariant

/**
 * The subscription screen's calls (NativeSubscriptionHandler) and the premium status for an unpaid
 * user: the marketplace and carousel come from the backend stand-in; billing is the real library,
 * which answers "service unavailable" under the host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SubscriptionHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun anUnpaidUserGetsNoOffersCannotSubscribeAndStaysUnpaid() {
        AppBackend.signUpAndLogIn("unpaid-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val context = ReactApplicationContext(app)
        context.onHostResume(AppBackend.activity())
        val screen = RNSubscriptionHandler(context)

        // The store gives no details of the marketplace's products, so there is nothing to offer.
        assertEquals("rejected: No products info loaded!", answer { screen.getSkuDetails("home", it) })
        assertEquals("subscription_purchase_error", answer { screen.subscribe("premium_yearly", it) })
        // The card the screen shows above the offers (a source without its own card gets the default one).
        val card = AppBackend.service.getSubscriptionCarouselByTypeAndSourceName("subscription_v3", "home", null)
        assertEquals("Premium", card.name)

        // The status the app refreshes after login: the marketplace owns nothing for this user.
        val changed = AtomicReference<Intent>()
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) = changed.set(intent)
        }, IntentFilter("com.garbenor.migraineapp.subscription_status_changed"))
        val handler = SubscriptionHandlerProvider.subscriptionHandler as SubscriptionHandlerImpl
        assertFalse(runBlocking { handler.fetchPurchases() })
        assertTrue(AppBackend.await { changed.get() != null })

        // The store can't be reached to refresh purchases; a purchase it would report that the
        // server can't verify grants nothing.
        val error = AtomicReference<SubscriptionError>()
        handler.refreshGooglePlayPurchases(app, object : PurchaseListener {
            override fun onSuccess(purchase: UserVariant) = fail()
            override fun onError(e: SubscriptionError) = error.set(e)
        })
        assertTrue(AppBackend.await { error.get() != null })
        assertEquals(SubscriptionError.NOT_SUPPORTED, error.getAndSet(null))
        handler.onPurchasesReceived(listOf(UserVariant().apply { externalProductId = "premium_yearly" }))
        assertTrue(AppBackend.await { error.get() != null })
        assertEquals(SubscriptionError.UNVERIFIED_PURCHASES, error.get())
        assertFalse(SubscriptionHandlerProvider.subscriptionHandler.isPremium())
    }

    private fun fail(): Nothing = throw AssertionError("no purchase can be verified here")
}
