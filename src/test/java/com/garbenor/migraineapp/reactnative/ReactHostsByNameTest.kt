/*
 * For each screen name, sends a deep link through the RNNavigationHandler module of the app's
 * running React context, after logging in. It then picks out the started intent that resolves to
 * the expected host activity, builds that activity from it, and requires a shown TextView carrying
 * the component's name that is taller than half the window.
 */
package com.garbenor.migraineapp.reactnative

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.garbenor.migraineapp.reactnative.navigation.RNNavigationHandler
import com.garbenor.migraineapp.subscription.SubscriptionActivity
import host.AppBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The subscription and program screens, React hosts opened by their screen names from a deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReactHostsByNameTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun subscriptionAndProgramScreensOpenByNameAndShowTheirComponent() {
        AppBackend.signUpAndLogIn("hosts-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        // The !! calls require the React context and its navigation module to exist already at
        // this point.
        val navigation = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
            .getNativeModule(RNNavigationHandler::class.java)!!

        // Each entry gives the deep-link screen name, the host activity and the component name
        // expected on screen.
        for ((screen, host, component) in listOf(
            Triple("SubscriptionLandingScreen", SubscriptionActivity::class.java, "SubscriptionScreen"),
            Triple("ProgramDetailScreen", ProgramDetailActivity::class.java, "ProgramDetailScreen"),
            Triple("ProgramChecklistScreen", ProgramChecklistActivity::class.java, "ProgramChecklistScreen"),
        )) {
            // The promise ignores both outcomes; the test judges only by the activity that starts.
            navigation.triggerAction("garbenor://migraineapp?screen=$screen", PromiseImpl({}, {}))
            // Idling the main looper runs the queued navigation, so the start is recorded before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle()
            // Screens started after the login (the consent screen) come first.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }
                .first { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name == host.name }
            val shown: Activity = Robolectric.buildActivity(host, intent).setup().get()
            // the component fills the screen below its bar
            assertTrue(component, AppBackend.views(shown.window.decorView).any { it is TextView && it.text == component
                && it.isShown && it.height > shown.window.decorView.height / 2 && it.getGlobalVisibleRect(Rect()) })
        }
    }
}
