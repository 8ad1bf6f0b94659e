package com.garbenor.migraineapp.notifications

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.garbenor.migraineapp.controller.BuddyRequestActionController
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.google.firebase.messaging.FirebaseMessaging
import host.AppBackend
import host.startedChat
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
 * Chat push: one notification per channel, whose tap opens that chat. Buddy-request push: its
 * Accept button answers the request on the backend and opens the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ChatAndBuddyRequestPushTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun chatPush(url: String, sender: String, text: String) {
        val payload = JSONObject().put("message_id", System.nanoTime()).put("message", text)
            .put("created_at", System.currentTimeMillis()).put("sender", JSONObject().put("name", sender))
            .put("channel", JSONObject().put("custom_type", "DIRECT_MESSAGE").put("channel_url", url).put("name", sender))
        FirebaseMessaging.deliver(app, mapOf("message" to text, "sendbird" to payload.toString()))
        // one broadcast at a time, as the push service delivers them
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun chatMessagesGiveOneNotificationPerChannelWhoseTapOpensThatChat() {
        val me = AppBackend.signUpAndLogIn("chatpush-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Ann")
        chat.user("6", "Ben")
        val ann = chat.createChannel("group", "Ann", "DIRECT_MESSAGE", listOf(me, "5"))
        val ben = chat.createChannel("group", "Ben", "DIRECT_MESSAGE", listOf(me, "6"))
        chatPush(ann, "Ann", "Hello")
        chatPush(ann, "Ann", "Are you there?")
        chatPush(ben, "Ben", "Hi")
        assertTrue(AppBackend.await { posted().size == 2 })

        val tap = shadowOf(posted().first { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Ann" }.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, tap).setup().get()
        assertTrue(AppBackend.await { startedChat(activity) == ann })
    }

    @Test
    fun acceptingABuddyRequestFromItsNotificationAnswersItAndOpensTheLauncher() {
        val me = AppBackend.signUpAndLogIn("buddypush-${System.nanoTime()}@example.org", "secret1")
        val chat = session.backend!!.chat()
        val request = chat.buddyRequest(5L, me)
        val extraData = """{"id":$request,"status":"PENDING","sender":{"id":5},"receiver":{"id":$me}}"""
        FirebaseMessaging.deliver(app, mapOf("id" to "-1", "type" to "BUDDY_REQUEST", "title" to "Buddy",
            "text" to "Ann wants to be your buddy", "extraData" to extraData))
        assertTrue(AppBackend.await { posted().isNotEmpty() })

        // Decline comes first, then Accept; the button starts the controller service.
        val accept = shadowOf(posted().single().actions[1].actionIntent).savedIntent
        Robolectric.buildIntentService(BuddyRequestActionController::class.java, accept).create().startCommand(0, 1)
        assertTrue(AppBackend.await { chat.buddyRequestStatus(request) == "ACCEPTED" })
        assertTrue(AppBackend.await {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == LauncherActivity::class.java.name }
                ?.getBooleanExtra("BUNDLE_BUDDY_REQUEST_ACCEPTED", false) == true
        })
        assertTrue(posted().isEmpty())
    }
}
