package com.garbenor.migraineapp.command

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.resources.R
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AppBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Advanced reports (the diary's advanced export button, screen=ExportAdvancedReportsWithPremium):
 * they stay behind the subscription check, so an unpaid user is sent to the upsell page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AdvancedReportsTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun unpaidUserGetsTheUpsell() {
        AppBackend.signUpAndLogIn("advanced-${System.nanoTime()}@example.org", "secret1")
        val now = System.currentTimeMillis()
        AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L))
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.migraineTab
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostId) as NavHostFragment
        val listing = { (host.childFragmentManager.primaryNavigationFragment as? ListingFragment)?.view }
        assertTrue(AppBackend.await { listing() != null })

        listing()!!.findViewById<View>(R.id.event_journal_action_bar_advanced_export_icon).performClick()
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.component?.className == MBInAppBrowserActivity::class.java.name }
        assertEquals(activity.getString(R.string.url_subscription_upsell_export), opened?.getStringExtra("url"))
    }
}
