/*
 * Checks the app's handling of Braze pushes. Two tests send the Braze broadcast actions straight
 * to the app's package, with a bundle under the key extra. A received push whose event is
 * USER_CONFIG_UPDATED must leave a server-config flag true after the stored user config was reset.
 * An opened push must start NotificationActivity with its notification id. The third test delivers
 * a Firebase message, runs the messaging service it starts, waits for the posted notification with
 * the sent title, and opens it through Braze's trampoline activity.
 */
package com.garbenor.migraineapp.tracking

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.braze.push.NotificationTrampolineActivity
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.activity.NotificationActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.google.firebase.messaging.FirebaseMessaging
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

/**
 * Braze pushes, broadcast as the Braze SDK broadcasts them to the app's receivers; and a Braze
 * message delivered as the push service delivers it, which Braze posts and whose tap reaches them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BrazeReceiversTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setPackage limits the broadcast to receivers in the app's own package, and the payload
     * travels as a Bundle under the key extra.
     */
    private fun braze(action: String, extra: Bundle) =
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra("extra", extra))

    @Test
    fun userConfigUpdatedPushRefetchesTheConfig() {
        AppBackend.signUpAndLogIn("braze-${System.nanoTime()}@example.org", "secret1")
        // commit writes the empty JSON object synchronously, so the flag is read below only after
        // the push has been handled.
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
            // any stops at the first match, so started intents after it stay queued, while those
            // before it are consumed.
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == NotificationActivity::class.java.name && it.getStringExtra("senderAppNotificationId") == "n-1" }
        })
    }

    @Test
    fun brazePushPostsItsNotificationWhoseTapOpensTheMessage() {
        AppBackend.signUpAndLogIn("braze-push-${System.nanoTime()}@example.org", "secret1")
        AppBackend.activity()

        // The title text and the id n-2 inside the extra JSON are what the later checks look for.
        FirebaseMessaging.deliver(app, mapOf("_ab" to "true", "t" to "Braze news", "a" to "Read all about it",
            "extra" to """{"senderAppNotificationId":"n-2"}"""))
        // Firebase's receiver starts the app's messaging service, which the system runs.
        var event: Intent? = null
        // The service intent is captured inside the lambda so it can be resolved after the wait.
        assertTrue(AppBackend.await { event = shadowOf(app).nextStartedService; event != null })
        // The started intent may be implicit, so the package manager resolves it to the service
        // class that is then built.
        val service = Class.forName(app.packageManager.resolveService(event, 0)!!.serviceInfo.name).asSubclass(Service::class.java)
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(service, event).create().startCommand(0, 1)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        var posted: Notification? = null
        assertTrue(AppBackend.await {
            // The notification is picked by the title the message carried, not by position among
            // all posted notifications.
            posted = manager.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Braze news" }
            posted != null
        })

        // Its tap goes through Braze's trampoline to Braze's receiver, which tells the app's receivers.
        Robolectric.buildActivity(NotificationTrampolineActivity::class.java, shadowOf(posted!!.contentIntent).savedIntent).setup()
        assertTrue(AppBackend.await {
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == NotificationActivity::class.java.name && it.getStringExtra("senderAppNotificationId") == "n-2" }
        })
    }
}
