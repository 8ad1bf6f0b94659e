/*
 * Grants both location permissions, fixes the fused location through ShadowFusedLocation and opens
 * the buddies tab. It waits for BuddiesListFragment's region banner to become visible and taps its
 * join button. It then waits for a chat to be started and reads that chat's url. The backend's
 * channel for that url and user must be a REGION_CHAT named after the location.
 */
package app.dialogs

import android.Manifest
import android.location.Location
import android.os.Looper
import android.view.View
import app.resources.R
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import host.AppBackend
import host.Views
import host.ShadowFusedLocation
import host.startedChat
import host.fragments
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

/** Region chat: the buddies list offers it in a banner; joining from there enters the chat of the user's area. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowFusedLocation::class])
class RegionChatTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun bannerJoinsTheRegionChatOfTheLocationAndOpensIt() {
        val me = AppBackend.signUpAndLogIn("region-${System.nanoTime()}@example.org", "secret1").toString()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // With these coordinates the expected name is "Region 52,13", the whole-number parts of
        // 52.5 and 13.4, not 52.5 rounded up.
        ShadowFusedLocation.location = Location("fused").apply { latitude = 52.5; longitude = 13.4 }

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java,
            MainScreenHelper.createStartIntentOpenBuddiesTab(app)).setup().get()
        var list: BuddiesListFragment? = null
        assertTrue(AppBackend.await {
            // The fragment is searched for again on each poll, because it may not exist yet when
            // polling starts.
            list = fragments(activity.supportFragmentManager).filterIsInstance<BuddiesListFragment>().firstOrNull()
            list?.regionChatView?.visibility == View.VISIBLE
        })
        Views.tap(list!!.regionChatView.findViewById(R.id.join_button))

        var url: String? = null
        assertTrue(AppBackend.await {
            // the list reloads half a second after joining
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The first url found is kept, and later polls do not replace it.
            url = url ?: startedChat(activity)
            url != null
        })
        val channel = session.backend!!.chat().channelOf(url, me)
        assertEquals("REGION_CHAT", channel["custom_type"].asText())
        assertEquals("Region 52,13", channel["name"].asText())
    }
}
