/*
 * Exercises BuddyChatActivity against the backend's chat service: each test calls openChat to sign
 * up a fresh patient, create a channel with user 5 (Bob), seed messages and optionally a block,
 * and open the screen until the expected texts are listed. Actions then go through the UI (typing,
 * long-press sheets, dialogs, the popup menu, image pick results) and are verified by polling what
 * the chat service recorded, such as messages, reactions, reports, blocks and channel settings,
 * with Views.await.
 */
package com.garbenor.migraineapp.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import app.resources.R
import com.garbenor.migraineapp.util.sbimageutil.ConfirmImageActivity
import com.sendbird.android.SendbirdChat
import host.AppBackend
import host.Views
import host.sharedLink
import host.startBranchSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.Config
import java.io.File

/** The chat with a buddy, against the chat-server stand-in: history, sending, receiving, images, the message sheet, the menu. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BuddyChatActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * Getters read on each use, so the Application and the session's backend are taken after the
     * rule's setup rather than when the test instance is constructed.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val chat get() = session.backend!!.chat()

    /** The chat SDK keeps its connection in static state, which outlives each test's Application: the next test's user connects afresh. */
    @After
    fun disconnectChat() = SendbirdChat.disconnect(null)

    /**
     * A new patient's channel of [customType] with Bob, holding Bob's [bobSays] (and the patient's [mine]), opened in
     * the chat screen until both show; returns the patient's id, the channel's url and the screen.
     */
    private fun openChat(customType: String, name: String, bobSays: String, mine: String? = null, blockBob: Boolean = false): Triple<String, String, BuddyChatActivity> {
        val me = AppBackend.signUpAndLogIn("chat-${System.nanoTime()}@example.org", "secret1").toString()
        // User 5 is created first so it can be a channel member and send the opening message.
        chat.user("5", "Bob")
        val url = chat.createChannel("group", name, customType, listOf(me, "5"))
        chat.send(url, "5", bobSays)
        mine?.let { chat.send(url, me, it) }
        // The block comes after Bob's message is sent, so it is in the history but is expected to
        // be hidden from the list.
        if (blockBob) chat.block(me, "5")
        // visible() attaches the window, so views report isShown and taps reach them.
        val activity = Robolectric.buildActivity(BuddyChatActivity::class.java, BuddyChatActivity.createStartIntent(app, url, false)).setup().visible().get()
        // listOfNotNull drops absent texts: with blockBob true and mine "Mine", only ["Mine"] must
        // appear.
        assertTrue(Views.await { Views.texts(activity.findViewById(R.id.messageList)).containsAll(listOfNotNull(bobSays.takeUnless { blockBob }, mine)) })
        return Triple(me, url, activity)
    }

    @Test
    fun chatShowsHistorySendsAndReceivesMessages() {
        val (me, url, activity) = openChat("DIRECT_MESSAGE", "Bob", "Hello from Bob")

        activity.findViewById<EditText>(R.id.messageInput).setText("Hi Bob")
        Views.tap(activity.findViewById(R.id.sendButton))
        assertTrue(Views.await {
            // Checked on the server's messages, so the text must have reached the chat service
            // with the patient as sender.
            chat.messages(url).any { it["message"].asText() == "Hi Bob" && it["user"]["user_id"].asText() == me }
        })

        chat.send(url, "5", "How are you?")
        assertTrue(Views.await { "How are you?" in Views.texts(activity.findViewById(R.id.messageList)) })
    }

    /** Taps the view showing [text] (or its nearest clickable parent) in the dialog or sheet shown last. */
    private fun tapInDialog(text: String) {
        // A lambda, so each call rereads the latest dialog; it yields null while no dialog is
        // showing.
        val root = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
        assertTrue(Views.await { root()?.let { text in Views.texts(it) } ?: false })
        // The last matching text view is taken, then the loop climbs to the first ancestor with a
        // click listener; if none has one, view ends null and the !! fails the test.
        var view: View? = AppBackend.views(root()!!).last { it is TextView && it.isShown && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        Views.tap(view!!)
    }

    @Test
    fun messageMenuLikesReportsDeletesAndBlocksOnTheServer() {
        // Block is offered in group chats only.
        val (me, url, activity) = openChat("GROUP", "Migraine friends", "Hello from Bob", "Mine to delete")
        val list = activity.findViewById<View>(R.id.messageList)
        // last picks the final matching view when the same text appears more than once in the
        // list.
        fun longPress(text: String) = AppBackend.views(list).last { it is TextView && it.text.toString() == text }.performLongClick()

        longPress("Hello from Bob")
        tapInDialog(app.getString(R.string.likeText))
        // The like is counted as exactly one LOVE reaction recorded under Bob's id.
        assertTrue(Views.await { chat.reactionCounts("5")["LOVE"] == 1 })

        longPress("Hello from Bob")
        tapInDialog(app.getString(R.string.reportText))
        // The dialog explains with its note and confirms with its action; the reported message is sent once.
        assertTrue(Views.await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { app.getString(R.string.reportDialogNote) in Views.texts(it) } ?: false })
        tapInDialog(app.getString(R.string.reportDialogAction))
        // Requiring exactly one report also catches a report sent twice.
        assertTrue(Views.await { chat.reports().size == 1 })
        assertEquals(listOf("Hello from Bob"), chat.reports().single()["messages"].map { it["content"].asText() })

        longPress("Mine to delete")
        tapInDialog(app.getString(R.string.deleteText))
        // The delete must reach both the server and the list.
        assertTrue(Views.await { chat.messages(url).none { it["message"].asText() == "Mine to delete" } && "Mine to delete" !in Views.texts(list) })

        longPress("Hello from Bob")
        tapInDialog(app.getString(R.string.blockText))
        tapInDialog(app.getString(R.string.blockDialogAction))
        // Blocking must be recorded for the patient and must hide Bob's message from the list.
        assertTrue(Views.await { "5" in chat.blocked(me) && "Hello from Bob" !in Views.texts(list) })
    }

    @Test
    fun pickedAndConfirmedImageIsStoredOnTheServer() {
        val (me, url, activity) = openChat("DIRECT_MESSAGE", "Bob", "Hello from Bob")
        val png = File(app.cacheDir, "picked.png")
        // A real 40x30 PNG in the cache dir, so the file URI passed back through both results
        // points to a decodable image.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The photo button is the input's start icon.
        Views.tap(AppBackend.views(activity.findViewById(R.id.messageInputLayout)).first { it.javaClass.simpleName == "CheckableImageButton" && it.hasOnClickListeners() })
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Idling lets the activity handle the pick result and start the confirmation screen before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ConfirmImageActivity::class.java.name, confirm.intent.component?.className)
        // The confirmation result carries the image under "image-uri-key"; the upload is then
        // checked as a FILE message of the image custom type sent by the patient.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, Intent().putExtra("image-uri-key", Uri.fromFile(png)))
        assertTrue(Views.await {
            chat.messages(url).any { it["type"].asText() == "FILE" && it["user"]["user_id"].asText() == me && it["custom_type"].asText() == "chat-message-type-image" }
        })
    }

    /** Taps the chat menu's item [itemId], which the menu must show, among only items the chat handles. */
    private fun menu(activity: BuddyChatActivity, itemId: Int) {
        Views.tap(activity.findViewById(R.id.menuButton))
        // The private buddyMenu field is read by reflection, so renaming it breaks this helper.
        val menu = ReflectionHelpers.getField<PopupMenu>(activity, "buddyMenu").menu
        assertTrue(menu.findItem(itemId).isVisible)
        val handled = listOf(R.id.menu_unfriend, R.id.menu_invite, R.id.menu_push_config, R.id.menu_unblock)
        // Every visible item must be one of the four handled ids, so any other item that is shown
        // fails here.
        assertTrue((0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.all { it.itemId in handled })
        // Runs the item's action without tapping the popup itself.
        menu.performIdentifierAction(itemId, 0)
    }

    @Test
    fun menuMutesInvitesAndLeavesTheChatOnTheServer() {
        val (me, url, activity) = openChat("GROUP", "Migraine friends", "Hello from Bob")

        menu(activity, R.id.menu_push_config)
        // A push_trigger_option of "off" on the patient's view of the channel means its
        // notifications are muted.
        assertTrue(Views.await { chat.channelOf(url, me)["push_trigger_option"].asText() == "off" })

        startBranchSession(app)
        menu(activity, R.id.menu_invite)
        var link: String? = null
        assertTrue(Views.await { link = sharedLink(activity.supportFragmentManager); link != null })
        // The shared link's stored data must name this channel under mb_channel_url.
        assertEquals(url, session.backend!!.links().data(link!!)!!["mb_channel_url"].asText())

        menu(activity, R.id.menu_unfriend)
        tapInDialog(app.getString(R.string.unfriend_dialog_confirm))
        // Leaving is checked by the patient no longer being among the channel's members.
        assertTrue(Views.await { chat.channelOf(url, me)["members"].none { it["user_id"].asText() == me } })
    }

    @Test
    fun menuUnblocksTheBuddyOnTheServer() {
        // Bob is blocked before the screen opens, so openChat waits only for "Mine"; after the
        // unblock, Bob's message must show again.
        val (me, _, activity) = openChat("DIRECT_MESSAGE", "Bob", "Hello from Bob", "Mine", blockBob = true)

        menu(activity, R.id.menu_unblock)
        assertTrue(Views.await { "5" !in chat.blocked(me) && "Hello from Bob" in Views.texts(activity.findViewById(R.id.messageList)) })
    }
}
