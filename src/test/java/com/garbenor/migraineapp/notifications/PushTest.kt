/*
 * Drives the app's push path end to end against the backend that the AppBackend.Session rule
 * provides, with each test signing up its own user. A message is created on the server through the
 * bulk-request endpoint, and the same fields are then handed to FirebaseMessaging.deliver as a
 * push payload. The helpers work as a chain: send returns the server's id, deliver carries that id
 * into the app, posted finds the resulting system notification by title, and status reads what the
 * server recorded. Tests fire a notification's content or action intent, then check the server
 * status and the activity or service started, polling with AppBackend.await rather than asserting
 * at once.
 */
package com.garbenor.migraineapp.notifications

import android.app.Notification
import android.content.Intent
import com.garbenor.migraineapp.controller.BuddyRequestActionController
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import services.migraine.buddy.BuddyRequest
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.google.firebase.messaging.FirebaseMessaging
import host.AppBackend
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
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
 * Push: the app subscribes its token; a message the server sent, delivered as the push service
 * delivers it, is marked delivered and posted; its tap marks it read and opens its target.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PushTest {
    /**
     * The backend reached through session.backend also serves the chat channels and buddy requests
     * the later tests create.
     */
    @get:Rule
    val session = AppBackend.Session()

    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()
    /**
     * Read on each use; it forms part of the path status queries.
     */
    private val appId get() = Messages.getString("MigraineService.appId")

    /**
     * The request carries the logged-in service's auth token, so this only works after
     * signUpAndLogIn. A null body gives a request without a body, as GET needs. The reply body is
     * parsed as JSON, so a non-JSON reply throws.
     */
    private fun call(method: String, path: String, body: String? = null): JSONObject {
        val request = Request.Builder().url(AppBackend.URL + path)
            .header("X-AUTH-TOKEN", AppBackend.service.authToken)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response once its body has been read, and the return leaves from inside
        // the block.
        http.newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** The server sends the user a notification (as another app's bulk request does); its id. */
    private fun send(userId: Long, type: String, title: String, extraData: String): Long {
        // The text is derived from the title, e.g. "News" gives "News text", the same text deliver
        // puts in the push.
        val content = JSONObject().put("type", type).put("title", title).put("text", "$title text").put("extraData", extraData)
        // The recipients array holds only this one user.
        val request = JSONObject().put("recipients", JSONArray().put(userId)).put("notificationContent", content)
        // The new notification's id is read from result.entity.id of the reply.
        return call("POST", "v4/apps/sender/bulkNotificationRequests", JSONObject().put("bulkNotificationRequest", request).toString())
            .getJSONObject("result").getJSONObject("entity").getLong("id")
    }

    /**
     * This reads the server's status for one notification of this user and app, e.g. DELIVERED
     * once the app acknowledges it and READ after a tap.
     */
    private fun status(userId: Long, id: Long) =
        call("GET", "v4/users/$userId/apps/$appId/notifications/$id").getJSONObject("result").getString("status")

    /**
     * The data map repeats send's content and adds the server id as a string, which is what lets
     * the app report status for that record.
     */
    private fun deliver(id: Long, type: String, title: String, extraData: String) =
        FirebaseMessaging.deliver(app, mapOf("id" to "$id", "type" to type, "title" to title, "text" to "$title text", "extraData" to extraData))

    /**
     * This returns the first posted notification whose EXTRA_TITLE equals title, or null while
     * none is posted yet, which is the condition the awaits poll on.
     */
    private fun posted(title: String): Notification? =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
            .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    @Test
    fun urlMessageIsDeliveredPostedAndItsTapMarksItReadAndOpensTheUrl() {
        // nanoTime gives each run a fresh sign-up address.
        val userId = AppBackend.signUpAndLogIn("push-${System.nanoTime()}@example.org", "secret1")
        // The sync after login subscribes this device's push token.
        assertTrue(AppBackend.await { AppBackend.service.gcmToken() != null })

        val id = send(userId, "URL", "News", """{"url":"https://example.org/news"}""")
        // Type, title and extraData match the send above, so the push describes the same server
        // record.
        deliver(id, "URL", "News", """{"url":"https://example.org/news"}""")
        assertTrue(AppBackend.await { posted("News") != null })
        assertTrue(AppBackend.await { status(userId, id) == "DELIVERED" })

        // Sending the content intent stands for the user's tap.
        posted("News")!!.contentIntent.send()
        assertTrue(AppBackend.await { status(userId, id) == "READ" })
        // nextStartedActivity returns the oldest started intent not yet read and removes it.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MBInAppBrowserActivity::class.java.name, opened.component?.className)
    }

    @Test
    fun screenBuddyRequestAndChatTapsOpenTheirTargets() {
        val userId = AppBackend.signUpAndLogIn("push-kinds-${System.nanoTime()}@example.org", "secret1")
        // A screen: its tap marks it read and opens the screen by name.
        val screen = """{"screen":"SettingsScreen","params":{}}"""
        val screenId = send(userId, "IN_APP", "Screen", screen)
        deliver(screenId, "IN_APP", "Screen", screen)
        assertTrue(AppBackend.await { posted("Screen") != null })
        posted("Screen")!!.contentIntent.send()
        assertTrue(AppBackend.await { status(userId, screenId) == "READ" })
        val opened = shadowOf(app).nextStartedActivity
        // The check compares the activity the intent resolves to, so it holds whether the intent
        // names a component or not.
        assertEquals(SettingsActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)?.activityInfo?.name)

        // A message that names no screen: its tap opens the app at its launcher.
        val plainId = send(userId, "BASIC", "Plain", "{}")
        deliver(plainId, "BASIC", "Plain", "{}")
        assertTrue(AppBackend.await { posted("Plain") != null })
        posted("Plain")!!.contentIntent.send()
        assertTrue(AppBackend.await { status(userId, plainId) == "READ" })
        // With extraData "{}" no screen is named, so the tap falls back to the launcher.
        assertEquals(LauncherActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        // A buddy request: answer buttons; its tap marks it read and opens the app with the request.
        val buddy = """{"id":7,"status":"PENDING"}"""
        val buddyId = send(userId, "BUDDY_REQUEST", "Buddy", buddy)
        deliver(buddyId, "BUDDY_REQUEST", "Buddy", buddy)
        assertTrue(AppBackend.await { posted("Buddy") != null })
        // Two actions are expected, which the last test uses as decline and accept.
        assertEquals(2, posted("Buddy")!!.actions.size)
        posted("Buddy")!!.contentIntent.send()
        // The tap starts a service rather than an activity, and Robolectric only records it, so
        // the controller is built and run by hand below.
        val tap = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(BuddyRequestActionController::class.java, tap).create().startCommand(0, 1)
        assertTrue(AppBackend.await { status(userId, buddyId) == "READ" })
        var launcher: Intent? = null
        // launcher keeps the first non-null intent across polls, because each nextStartedActivity
        // call uses up an entry.
        assertTrue(AppBackend.await { launcher = launcher ?: shadowOf(app).nextStartedActivity; launcher != null })
        assertEquals(LauncherActivity::class.java.name, launcher!!.component?.className)
        // The request's id 7 is the id in the buddy JSON sent above.
        assertEquals(7L, (launcher!!.getSerializableExtra("BUNDLE_BUDDY_REQUEST") as BuddyRequest).id)

        // A chat message: its tap opens the main screen on the chat's channel.
        val chat = JSONObject().put("message_id", 9).put("message", "Hello").put("created_at", System.currentTimeMillis())
            .put("sender", JSONObject().put("name", "Ann"))
            .put("channel", JSONObject().put("custom_type", "DIRECT_MESSAGE").put("channel_url", "chat-1").put("name", "Ann"))
        // A chat push has no server id; its "sendbird" entry carries the message and channel JSON.
        FirebaseMessaging.deliver(app, mapOf("message" to "Hello", "sendbird" to chat.toString()))
        assertTrue(AppBackend.await { posted("Ann") != null })
        // savedIntent reads the intent inside the PendingIntent without sending it.
        val open = shadowOf(posted("Ann")!!.contentIntent).savedIntent
        assertEquals(MainScreenActivity::class.java.name, open.component?.className)
        assertEquals("chat-1", open.getStringExtra("CHANNEL_URL_FROM_NOTIFICATION"))
    }

    @Test
    fun chatMessagesOfAChannelShareOneNotificationWhoseTapOpensThatChat() {
        // The user id is turned into a string so it can be a channel member next to the chat user
        // "5".
        val me = AppBackend.signUpAndLogIn("push-chat-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Bob")
        val url = chat.createChannel("group", "", "DIRECT_MESSAGE", listOf(me, "5"))
        for (text in listOf("Hello", "Are you there?")) {
            val message = chat.send(url, "5", text)
            // message_id and created_at come from the stored chat message, so the push matches it.
            val payload = JSONObject().put("message_id", message["message_id"].asLong()).put("message", text)
                .put("created_at", message["created_at"].asLong()).put("sender", JSONObject().put("name", "Bob"))
                .put("channel", JSONObject().put("custom_type", "DIRECT_MESSAGE").put("channel_url", url).put("name", "Bob"))
            FirebaseMessaging.deliver(app, mapOf("message" to text, "sendbird" to payload.toString()))
            // This waits until the notification shows the latest text, e.g. "Are you there?" after
            // the second message.
            assertTrue(AppBackend.await { posted("Bob")?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text })
        }
        val manager = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // Both messages of the channel leave exactly one notification with that title.
        assertEquals(1, manager.allNotifications.count { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Bob" })

        Robolectric.buildActivity(MainScreenActivity::class.java, shadowOf(posted("Bob")!!.contentIntent).savedIntent).setup().visible()
        assertTrue(AppBackend.await {
            // generateSequence stops at the first null, so each poll drains the started activities
            // looking for the chat on this channel.
            generateSequence { shadowOf(app).nextStartedActivity }.any {
                it.component?.className == BuddyChatActivity::class.java.name && it.getStringExtra("BUDDY_CHANNEL_URL") == url
            }
        })
    }

    @Test
    fun buddyRequestAcceptedFromItsNotificationIsAnsweredAndOpensTheLauncher() {
        val userId = AppBackend.signUpAndLogIn("push-buddy-${System.nanoTime()}@example.org", "secret1")
        // The request goes from chat user 5 to the signed-up user; its id is embedded in the
        // payload below.
        val requestId = session.backend!!.chat().buddyRequest(5, userId)
        val request = """{"id":$requestId,"status":"PENDING","sender":{"id":5},"receiver":{"id":$userId}}"""
        deliver(send(userId, "BUDDY_REQUEST", "Buddy", request), "BUDDY_REQUEST", "Buddy", request)
        assertTrue(AppBackend.await { posted("Buddy") != null })

        // Decline comes first, then accept.
        val accept = shadowOf(posted("Buddy")!!.actions[1].actionIntent).savedIntent
        // handleIntent runs the controller's work directly on the accept intent.
        Robolectric.buildIntentService(BuddyRequestActionController::class.java, accept).create().handleIntent()
        assertEquals("ACCEPTED", session.backend!!.chat().buddyRequestOf(requestId)["status"].asText())
        // first throws if the launcher was never started.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == LauncherActivity::class.java.name }
        assertTrue(opened.getBooleanExtra("BUNDLE_BUDDY_REQUEST_ACCEPTED", false))
    }
}
