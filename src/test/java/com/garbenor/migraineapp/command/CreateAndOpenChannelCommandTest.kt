/*
 * Seeds the chat backend with user 5 and a group channel that includes them. It stores the channel
 * URL under the preference key the main screen reads at start. It then checks that the main screen
 * opens that chat and that the signed-in user is now a joined member.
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

/** Joining a group chat from an invitation link: the main screen adds the user to it and opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CreateAndOpenChannelCommandTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun invitationLinkJoinsTheChannelAndOpensIt() {
        val me = AppBackend.signUpAndLogIn("join-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Bob")
        val url = chat.createChannel("group", "Migraine friends", "GROUP", listOf("5"))
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the URL is stored before the activity is built.
        PreferenceUtils.getDefaultSharedPreferences(app).edit().putString("joining_channel_url", url).commit()

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        assertTrue(AppBackend.await { startedChat(activity) == url })
        // The members are searched by user id. first throws if the user was never added, which
        // fails the test just as a wrong state would.
        assertEquals("joined", chat.channelOf(url, me)["members"].first { it["user_id"].asText() == me }["state"].asText())
    }
}
