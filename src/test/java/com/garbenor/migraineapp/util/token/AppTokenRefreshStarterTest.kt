package com.garbenor.migraineapp.util.token

import android.app.Activity
import android.os.Looper
import host.AppBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import services.migraine.rest.client.AuthTokenProvider
import java.util.concurrent.TimeUnit

/**
 * The process lifecycle (started by androidx.startup's provider) tells AppTokenRefreshStarter that
 * the app came back to the foreground; with the token's expiry less than a day away it is refreshed
 * on the server (POST /v37/authTokens/refresh) and the new one stored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppTokenRefreshStarterTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun returningToTheForegroundNearExpiryRefreshesTheToken() {
        AppBackend.signUpAndLogIn("refresh-${System.nanoTime()}@example.org", "secret1")
        val tokens = KoinJavaComponent.get<AuthTokenProvider>(AuthTokenProvider::class.java)
        val old = tokens.getAuthToken()
        tokens.updateAuthTokenExpirationTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))

        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        screen.start().resume()

        assertTrue(AppBackend.await { tokens.getAuthToken() != old })
    }
}
