/*
 * Checks how RNNativeToastHandler.handleError treats HTTP errors in a logged-in session. A 500
 * leaves the auth token set and starts no activity. A 401 clears the token and starts
 * AuthRootActivity. The handler gets a ReactApplicationContext resumed with AppBackend.activity()
 * as its host.
 */
package com.garbenor.migraineapp.reactnative

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.auth.AuthRootActivity
import host.AppBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An error a JS screen hands to NativeToastHandler: a 401 ends the session and opens the auth screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RNNativeToastHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun anUnauthorizedErrorLogsOutAndOpensTheAuthScreenOtherErrorsDoNot() {
        AppBackend.signUpAndLogIn("toast-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val context = ReactApplicationContext(app)
        context.onHostResume(AppBackend.activity())
        val errors = RNNativeToastHandler(context)
        // count() drains every activity started during login, so the checks below see only what
        // handleError starts.
        generateSequence { shadowOf(app).nextStartedActivity }.count()

        errors.handleError("HTTP", 500, WritableNativeMap())
        assertNotNull(AppBackend.service.authToken)
        // Null here shows that the 500 started nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        errors.handleError("HTTP", 401, WritableNativeMap())
        assertNull(AppBackend.service.authToken)
        assertEquals(AuthRootActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
