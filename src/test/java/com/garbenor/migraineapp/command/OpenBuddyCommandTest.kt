/*
 * Adds user 5 to the chat backend, stores that id as the buddy to join and starts the main screen.
 * It then checks that the chat opened is a direct-message channel whose members are exactly the
 * signed-in user and user 5.
 */
package com.garbenor.migraineapp.command

import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
import host.startedChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Befriending a buddy from a buddy link: the main screen creates one direct chat with them and opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OpenBuddyCommandTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun buddyLinkCreatesTheDirectChatAndOpensIt() {
        val me = AppBackend.signUpAndLogIn("befriend-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Bob")
        val app = RuntimeEnvironment.getApplication()
        // The buddy id is stored as a long, and commit makes sure it is written before the
        // activity starts.
        PreferenceUtils.getDefaultSharedPreferences(app).edit().putLong("joining_buddy_id", 5L).commit()

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        var url: String? = null
        assertTrue(AppBackend.await {
            // The await lambda can run more than once; keeping the first URL found stops a later
            // attempt that sees nothing from clearing it.
            url = url ?: startedChat(activity)
            url != null
        })
        val channel = chat.channelOf(url, me)
        assertEquals("DIRECT_MESSAGE", channel["custom_type"].asText())
        // Comparing sets ignores member order but still fails on an extra or a missing member.
        assertEquals(setOf(me, "5"), channel["members"].map { it["user_id"].asText() }.toSet())
    }
}
