/*
 * Creates a custom buddy bot on the chat backend, stores its id under the joining-bot preference
 * and starts the main screen. It waits for a started intent whose decoded URI holds both the bot's
 * base URL and the user's uid. That intent then builds the bot page activity, whose menu button
 * must be invisible.
 */
package com.garbenor.migraineapp.command

import android.content.Intent
import android.net.Uri
import android.view.View
import app.resources.R
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.view.activity.CustomBuddyActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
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

/** Joining a bot from an invitation link: the main screen befriends the bot and opens its page for this patient. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OpenBotChatCommandTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun botInvitationLinkOpensTheBotPage() {
        val me = AppBackend.signUpAndLogIn("join-bot-${System.nanoTime()}@example.org", "secret1")
        // createBot returns the bot's id as a long, which is stored with putLong below.
        val botId = session.backend!!.chat().createBot(JsonNodeFactory.instance.objectNode()
            .put("name", "Sleep coach").put("type", "CUSTOM_BUDDY").put("allowOffline", true)
            .put("baseUrl", "https://bots.example.org/sleep").put("iconUrl", "").put("status", ""))
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the id is in place before the main screen starts and
        // reads it.
        PreferenceUtils.getDefaultSharedPreferences(app).edit().putLong("joining_bot_id", botId).commit()

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        var page: Intent? = null
        assertTrue(AppBackend.await {
            // The page may be started from the activity or from the application, so each attempt
            // drains both queues. Decoding the URI lets the plain-text checks match whether or not
            // the base URL and uid are percent-encoded.
            page = generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
                .firstOrNull { Uri.decode(it.toUri(0)).let { s -> "bots.example.org/sleep" in s && "uid=$me" in s } }
            // Assigning page inside the lambda hands the matched intent out to build the bot
            // activity.
            page != null
        })
        // the page opens; a bot of this kind can't be unfriended or shared, so it offers no menu
        val bot = Robolectric.buildActivity(CustomBuddyActivity::class.java, page).setup().get()
        assertEquals(View.INVISIBLE, bot.findViewById<View>(R.id.menuButtonId).visibility)
    }
}
