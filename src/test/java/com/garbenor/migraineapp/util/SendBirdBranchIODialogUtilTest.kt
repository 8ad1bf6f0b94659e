/*
 * Signs up a fresh patient, starts a Branch session, opens the main screen on its buddies tab,
 * taps the buddies list's invite button and then looks up, on the backend, the data stored for the
 * link that was shared. The local await advances the main looper by 100 ms before each check, so
 * posted and delayed UI work runs while AppBackend.await polls. The link's mb_b_id must equal the
 * patient id returned at sign-up.
 */
package com.garbenor.migraineapp.util

import android.os.Looper
import app.dialogs.BuddiesListFragment
import app.resources.R
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import host.AppBackend
import host.Views
import host.fragments
import host.sharedLink
import host.startBranchSession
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
import java.time.Duration

/** Inviting buddies: the buddies list's invite button shares a Branch link that carries the user's buddy id. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SendBirdBranchIODialogUtilTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun await(done: () -> Boolean) = AppBackend.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    @Test
    fun inviteButtonSharesALinkCarryingTheUsersBuddyId() {
        val me = AppBackend.signUpAndLogIn("invite-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        startBranchSession(app)

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java,
            MainScreenHelper.createStartIntentOpenBuddiesTab(app)).setup().get()
        var list: BuddiesListFragment? = null
        // The fragment is searched on every poll because the tab adds it later; it counts as found
        // only once its view exists, so requireView below cannot throw.
        assertTrue(await {
            list = fragments(activity.supportFragmentManager).filterIsInstance<BuddiesListFragment>().firstOrNull()
            list?.view != null
        })
        Views.tap(list!!.requireView().findViewById(R.id.invite_button))

        var link: String? = null
        assertTrue(await {
            link = sharedLink(activity.supportFragmentManager)
            link != null
        })
        // Both !! turn a missing backend or an unknown link into a failing test instead of a null
        // comparison.
        val data = session.backend!!.links().data(link!!)!!
        assertEquals("$me", data["mb_b_id"].asText())
    }
}
