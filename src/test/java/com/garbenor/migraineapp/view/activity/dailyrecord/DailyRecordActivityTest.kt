package com.garbenor.migraineapp.view.activity.dailyrecord

import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.resources.R
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import host.AppBackend
import host.Views
import java.util.Calendar
import java.util.Date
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
import org.robolectric.annotation.Config

/**
 * The Diary's sleep "+" opens DailyRecordActivity; its save stores the sleep entered, which
 * reaches the backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DailyRecordActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    /** The Diary's sleeps tab, opened from the main screen's bottom bar and tabs. */
    private fun openSleeps(): () -> ListingFragment? {
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.migraineTab
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostId) as NavHostFragment
        val listing = { host.childFragmentManager.primaryNavigationFragment as? ListingFragment }
        assertTrue(AppBackend.await { listing()?.view != null })
        val tabs = listing()!!.requireView().findViewById<TabLayout>(R.id.tabs)
        val sleeps = (0 until tabs.tabCount).first { TabHelper.getTabByIndex(ListingFragment::class.java.simpleName, it) == TabType.SLEEPS }
        tabs.getTabAt(sleeps)!!.select()
        AppBackend.await(1_000L) { false }
        return listing
    }

    /**
     * Taps the sleeps' "+" and, on the record screen it opens, enters the days as a user would, at
     * the proposed times: asleep the day before yesterday, awake yesterday, in the past at any hour.
     */
    private fun enterSleep(listing: () -> ListingFragment?): DailyRecordActivity {
        val app = RuntimeEnvironment.getApplication()
        Views.tap(listing()!!.requireView().findViewById(R.id.im_actionbar_image_sleep))

        var intent: android.content.Intent? = null
        assertTrue(AppBackend.await {
            intent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DailyRecordActivity::class.java.name }
            intent != null
        })
        val record = Robolectric.buildActivity(DailyRecordActivity::class.java, intent).setup().get()
        AppBackend.await(1_000L) { false }
        for ((field, daysAgo) in listOf(R.id.firstValueText to 2, R.id.dateText to 1)) {
            Views.tap(record.findViewById(field))
            val picker = ShadowDialog.getLatestDialog()
            val date = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }
            picker.findViewById<DatePicker>(R.id.datePicker).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            Views.tap(picker.findViewById(R.id.btnOK))
        }
        return record
    }

    /**
     * The sleeps' "+" stores and syncs a sleep; the same nights entered again are refused with the
     * overlap snackbar, whose action (to the other sleep) is labelled with the actionLabel text.
     */
    @Test
    fun sleepPlusStoresAndSyncsASleep() {
        val email = "sleep-${System.nanoTime()}@example.com"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val listing = openSleeps()
        val record = enterSleep(listing)
        Views.tap(record.findViewById(R.id.saveButton))
        assertTrue(AppBackend.await { record.isFinishing })

        val stored = AppBackend.service.findSleepInPeriod(Date(System.currentTimeMillis() - 48 * 3_600_000L), Date()).single()
        assertTrue(AppBackend.await {
            AppBackend.secondDevice(email, "secret1").sync(patientId, 0L).sleepEvents.any { it.clientId == stored.clientId }
        })

        // the "+" takes a further tap only 1.5 s after the one before
        AppBackend.await(1_600L) { false }
        val again = enterSleep(listing)
        Views.tap(again.findViewById(R.id.saveButton))
        var action: TextView? = null
        assertTrue(Views.await {
            action = again.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
            action?.isShown == true
        })
        assertEquals(again.getString(R.string.actionLabel), action!!.text.toString())
    }
}
