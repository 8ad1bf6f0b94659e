package com.garbenor.migraineapp.tracking

import android.content.Intent
import android.os.Bundle
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.activity.NotificationActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.AppBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Braze pushes, broadcast as the Braze SDK broadcasts them to the app's receivers. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BrazeReceiversTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun braze(action: String, extra: Bundle) =
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra("extra", extra))

    @Test
    fun userConfigUpdatedPushRefetchesTheConfig() {
        AppBackend.signUpAndLogIn("braze-${System.nanoTime()}@example.org", "secret1")
        SettingsRepositoryFactory.instance.edit().putString("USER_CONFIG", "{}").commit()

        braze("com.braze.push.intent.NOTIFICATION_RECEIVED", Bundle().apply { putString("mb_event", "USER_CONFIG_UPDATED") })
        assertTrue(AppBackend.await { ServerConfigManager.getBoolean("oura_enabled") })
    }

    @Test
    fun openedInAppMessagePushOpensTheMessageOverHome() {
        AppBackend.signUpAndLogIn("braze-open-${System.nanoTime()}@example.org", "secret1")
        AppBackend.activity()

        braze("com.braze.push.intent.NOTIFICATION_OPENED", Bundle().apply { putString("senderAppNotificationId", "n-1") })
        assertTrue(AppBackend.await {
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == NotificationActivity::class.java.name && it.getStringExtra("senderAppNotificationId") == "n-1" }
        })
    }
}
