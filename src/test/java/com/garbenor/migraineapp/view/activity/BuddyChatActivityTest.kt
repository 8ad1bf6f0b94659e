package com.garbenor.migraineapp.view.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import app.resources.R
import host.AppBackend
import host.Views
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The chat with a buddy, against the chat-server stand-in: history, sending, receiving. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BuddyChatActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun chatShowsHistorySendsAndReceivesMessages() {
        val me = AppBackend.signUpAndLogIn("chat-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Bob")
        val url = chat.createChannel("group", "Bob", "DIRECT_MESSAGE", listOf(me, "5"))
        chat.send(url, "5", "Hello from Bob")

        val intent = BuddyChatActivity.createStartIntent(RuntimeEnvironment.getApplication(), url, false)
        val activity = Robolectric.buildActivity(BuddyChatActivity::class.java, intent).setup().visible().get()
        // The screen opens its channel 200 ms after it is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val list = activity.findViewById<View>(R.id.messageList)
        assertTrue(Views.await { "Hello from Bob" in Views.texts(list) })

        activity.findViewById<EditText>(R.id.messageInput).setText("Hi Bob")
        activity.findViewById<View>(R.id.sendButton).performClick()
        assertTrue(Views.await {
            chat.messages(url).any { it["message"].asText() == "Hi Bob" && it["user"]["user_id"].asText() == me }
        })

        chat.send(url, "5", "How are you?")
        assertTrue(Views.await { "How are you?" in Views.texts(list) })
    }
}
