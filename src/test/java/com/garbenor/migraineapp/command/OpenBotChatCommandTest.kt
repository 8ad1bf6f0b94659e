package com.garbenor.migraineapp.command

import android.net.Uri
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

/** Joining a bot from an invitation link: the main screen adds the bot to the user's buddies and opens its page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OpenBotChatCommandTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun botLinkAddsTheBotAndOpensItsPage() {
        val me = AppBackend.signUpAndLogIn("bot-link-${System.nanoTime()}@example.org", "secret1")
        val bot = session.backend!!.chat().createBot(JsonNodeFactory.instance.objectNode()
            .put("name", "Sleep coach").put("type", "CUSTOM_BUDDY").put("baseUrl", "https://example.org/sleep"))
        val app = RuntimeEnvironment.getApplication()
        PreferenceUtils.getDefaultSharedPreferences(app).edit().putLong("joining_bot_id", bot).commit()

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        var page: Uri? = null
        assertTrue(AppBackend.await {
            page = page ?: generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == CustomBuddyActivity::class.java.name }
                ?.let { Uri.parse(it.getStringExtra("url")) }
            page != null
        })
        assertEquals("/sleep", page!!.path)
        assertEquals("$me", page!!.getQueryParameter("uid"))
    }
}
