/*
 * Logs two events through the RNAnalyticsHandler module of the running React context, one named
 * and one without a name. It then reads the messages Robolectric's ShadowLog holds under the
 * FirebaseAnalytics tag. The named event must appear in a single line with its label, its property
 * and the user id, and the nameless event's property must appear in none.
 */
package com.garbenor.migraineapp.reactnative.event

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.WritableNativeMap
import host.AppBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * A JS screen's event (NativeAnalyticsHandler.logEvent) reaches the app's analytics trackers; the
 * Firebase stand-in logs what it is given (the others' stand-ins drop it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AnalyticsHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun aScreensEventAndItsPropertiesReachFirebase() {
        val userId = AppBackend.signUpAndLogIn("analytics-${System.nanoTime()}@example.org", "secret1")
        val react = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        val analytics = react.getNativeModule(RNAnalyticsHandler::class.java)!!

        analytics.logEvent(WritableNativeMap().apply {
            putString("event", "program_opened")
            putMap("properties", WritableNativeMap().apply { putString("program", "sleep_routine") })
        })
        // An event without a name is not sent.
        analytics.logEvent(WritableNativeMap().apply { putMap("properties", WritableNativeMap().apply { putString("program", "unnamed") }) })

        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        // The list of logged messages is the failure message; e.g. user 42 must appear as
        // user_id=USER_42.
        assertTrue(logged.toString(), logged.any { "label=program_opened" in it && "program=sleep_routine" in it && "user_id=USER_$userId" in it })
        // The "unnamed" property could only appear if the nameless event had been sent.
        assertTrue(logged.none { "program=unnamed" in it })
    }
}
