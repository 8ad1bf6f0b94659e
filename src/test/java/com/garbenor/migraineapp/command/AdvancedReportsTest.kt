/*
 * Signs up a fresh user with one finished migraine, opens the main screen's migraine tab, switches
 * the diary's tabs to migraines and taps the advanced export icon. It then checks that the started
 * activity is the in-app browser, pointed at the subscription upsell URL. The session rule
 * supplies the backend that the sign-up and recording calls use. The nanoTime suffix gives each
 * run its own e-mail address.
 */
package com.garbenor.migraineapp.command

import androidx.navigation.fragment.NavHostFragment
import app.resources.R
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.view.adapter.TabType
import com.google.android.material.tabs.TabLayout
import host.AppBackend
import host.Views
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
        // A migraine from two hours ago to one hour ago (7_200_000 ms is 2 h, 3_600_000 ms is 1
        // h), so the diary has one finished entry to list.
        AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L))
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        Views.tap(activity.findViewById(R.id.migraineTab))
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostId) as NavHostFragment
        // This is a lambda rather than a value because each call looks the listing fragment up
        // again through the navigation host. It yields null until that fragment is the primary one
        // and has a view.
        val listing = { (host.childFragmentManager.primaryNavigationFragment as? ListingFragment)?.view }
        // The tab tap navigates asynchronously, so the test waits for the listing's view before
        // touching its tabs.
        assertTrue(AppBackend.await { listing() != null })

        // the migraines page of the diary, whose header offers the advanced export
        val tabs = listing()!!.findViewById<TabLayout>(R.id.tabs)
        // The TabLayout position comes from TabHelper's mapping of the tab type rather than being
        // assumed.
        Views.tap(tabs.getTabAt(TabHelper.getRealIndexForTab(TabType.MIGRAINES))!!.view)
        Views.tap(listing()!!.findViewById(R.id.event_journal_action_bar_advanced_export_icon))
        // Drains the started activities in order and keeps the first one aimed at the in-app
        // browser. The sequence stops at that match, or when nextStartedActivity returns null and
        // nothing matched.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.component?.className == MBInAppBrowserActivity::class.java.name }
        // A missing intent fails here too, because opened?.getStringExtra gives null against a
        // non-null expected string.
        assertEquals(activity.getString(R.string.url_subscription_upsell_export), opened?.getStringExtra("url"))
    }
}
