/*
 * Seeds the chat backend of the session rule with two users and four channels of three kinds. It
 * then opens MainScreenActivity on the social screen and scrolls the list until every expected row
 * text has been seen. Then it scrolls back to the direct chat with a message and taps its row. The
 * test passes when the next started intent targets BuddyChatActivity and carries that channel's
 * url in BUDDY_CHANNEL_URL.
 */
package app.dialogs

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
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

/** Discover → Buddies lists the user's chats from the stand-ins; a tap opens that chat. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BuddiesListFragmentTest {
    @get:Rule
    val session = AppBackend.Session()


    @Test
    fun buddiesListShowsChatsAndOpensOne() {
        // The nano-time suffix makes the sign-up address differ on each run.
        val me = AppBackend.signUpAndLogIn("buddies-${System.nanoTime()}@example.org", "secret1").toString()
        val chat = session.backend!!.chat()
        chat.user("5", "Bob")
        chat.user("6", "Carol")
        // This direct channel holds the user and user "5" and receives the one message. Its url is
        // what the tap must open.
        val direct = chat.createChannel("group", "", "DIRECT_MESSAGE", listOf(me, "5"))
        chat.send(direct, "5", "Hello from Bob")
        // This direct channel starts with only the user and then invites "6", so its row shows the
        // pending text rather than a message.
        chat.invite(chat.createChannel("group", "", "DIRECT_MESSAGE", listOf(me)), "6")
        chat.createChannel("group", "Migraine friends", "GROUP", listOf(me, "5"))
        chat.createChannel("open", "Region chat Berlin", "REGION_CHAT", listOf(me))

        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainScreenActivity::class.java).putExtra("screen", "SocialScreen")
        // The system keeps the last connectivity change sticky; the lists load when they register for it.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, intent).setup().visible().get()
        val root = activity.window.decorView
        val expected = listOf("Bob", "Hello from Bob", "1", "Carol", app.getString(R.string.direct_chat_pending),
            "Migraine friends", app.getString(R.string.group_chat_no_messages), "Region chat Berlin")
        // the rows below the page's end come into view as the user scrolls the list
        val list = { root.findViewById<RecyclerView>(R.id.refreshRecyclerView) }
        // Rows that scroll off the page leave the view tree, so the texts seen at every scroll
        // position are gathered here, and containsAll ignores their order.
        val seen = mutableSetOf<String>()
        assertTrue(Views.await {
            seen += Views.texts(root)
            list()?.scrollBy(0, 100)
            seen.containsAll(expected)
        })
        // the user scrolls back up to Bob's chat and taps its row
        var row: View? = null
        assertTrue(Views.await {
            // Requiring the list as parent picks a whole row, not a nested view that also contains
            // the message text.
            row = AppBackend.views(list()).firstOrNull { it.parent === list() && "Hello from Bob" in Views.texts(it) }
            // Each poll that finds no row scrolls up by 100 pixels, until the row is back in the
            // tree.
            if (row == null) list().scrollBy(0, -100)
            row != null
        })
        Views.tap(row!!)
        assertTrue(Views.await {
            (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.let {
                // The started intent may be recorded on the activity's shadow or the
                // application's, so both are read. A null from both gives false.
                it.component?.className == BuddyChatActivity::class.java.name && it.getStringExtra("BUDDY_CHANNEL_URL") == direct
            } ?: false
        })
    }
}
