/*
 * Records seven past migraines and opens MainScreenActivity with the extra
 * screen=FeaturesReportScreen, then finds LorraDorFragment by a recursive search of fragment
 * managers. The summary card's count is read from the LorraDorAdapter's current list and polled
 * after each change. It must be 7 at first, 5 after the period sheet's choice, and 5 again after
 * the attack-type wheel moves one item. Sheets are read through ShadowDialog.getLatestDialog. The
 * last part scrolls to the list's end and expects an intent for MBInAppBrowserActivity.
 */
package com.garbenor.migraineapp.view.fragment.lorrador

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapter
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import com.garbenor.service.migraine.PainPosition
import host.AppBackend
import host.Views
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
import org.robolectric.shadows.ShadowDialog

/**
 * Reports (screen=FeaturesReportScreen): LorraDorFragment's cards are built from the recorded
 * migraines; the period sheet and the attack-type wheel of the list's header reload them, and the
 * advanced-reports footer sends an unpaid user to the upsell page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LorraDorReportsTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * Depth-first: a fragment is returned if it is a LorraDorFragment, otherwise its child manager
     * is searched; the result is null when no level holds one.
     */
    private fun find(manager: FragmentManager): LorraDorFragment? = manager.fragments.firstNotNullOfOrNull {
        it as? LorraDorFragment ?: find(it.childFragmentManager)
    }

    /**
     * Returns the first RecyclerView in a depth-first walk of the view tree, counting the view
     * itself.
     */
    private fun recycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { recycler(group.getChildAt(it)) } }

    /** The migraine count of the summary card, once loaded. */
    private fun summaryCount(fragment: Fragment): Int? {
        // Null until the fragment has a RecyclerView with a LorraDorAdapter and a SUMMARY card
        // whose value is a Summary.
        val adapter = recycler(fragment.requireView())?.adapter as? LorraDorAdapter ?: return null
        val summary = adapter.currentList.filterIsInstance<LorraDorAdapterItem.ReportItem>()
            .map { it.data as LorraDor<*> }.firstOrNull { it.reportType == LorraDorType.SUMMARY }
        return (summary?.value as? LorraDorData.Summary)?.summaryStatisticsReport?.count
    }

    /**
     * Always the most recently created dialog, so a call made after a tap sees the sheet that tap
     * opened.
     */
    private fun sheet(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun reportsFollowTheRecordedMigrainesTheRangeAndTheAttackType() {
        AppBackend.signUpAndLogIn("reports-${System.nanoTime()}@example.org", "secret1")
        // 86 400 000 ms is one day.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // Of the days ago 2, 5, 12, 20 and 25 fall within 30 days, and all seven fall within 90;
        // this is where the expected counts 5 and 7 come from. Each migraine lasts one hour.
        for (daysAgo in listOf(2L, 5L, 12L, 20L, 25L, 40L, 60L)) {
            // Every migraine gets the same single pain position, the enum's constant at index 4.
            AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - daysAgo * day, now - daysAgo * day + 3_600_000L)
                .apply { setPainPositions(setOf(PainPosition.values()[4])) })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainScreenActivity::class.java)
            .putExtra("screen", "FeaturesReportScreen")
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, intent).setup().get()

        // Checking for exactly 7 also rules out a list that has only partly loaded.
        assertTrue("the reports of the last 90 days", AppBackend.await {
            find(activity.supportFragmentManager)?.let { summaryCount(it) } == 7
        })
        val fragment = find(activity.supportFragmentManager)!!

        // the start positions' card draws the head with the position every migraine started in
        val cards = recycler(fragment.requireView())!!
        // Position of the FREQUENT_START_POSITIONS card, or -1 if it is absent; scrolling there
        // binds its holder so parts_image can be checked.
        val at = (cards.adapter as LorraDorAdapter).currentList.indexOfFirst {
            ((it as? LorraDorAdapterItem.ReportItem)?.data as? LorraDor<*>)?.reportType == LorraDorType.FREQUENT_START_POSITIONS
        }
        cards.scrollToPosition(at)
        assertTrue(Views.await { cards.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<View>(R.id.parts_image)?.isShown == true })
        // Scrolling back to the top brings the header with its period title back into the view
        // tree.
        cards.scrollToPosition(0)
        assertTrue(Views.await { activity.findViewById<View>(R.id.twoTextTitle) != null })

        // the period sheet: the last 30 days
        Views.tap(activity.findViewById(R.id.twoTextTitle))
        assertTrue(Views.await { sheet().isShowing && sheet().findViewById<View>(R.id.flexButtonFour) != null })
        // Two taps in the same sheet, flexButtonFour and then flexFirstButton; the checks are a
        // count of 5 and the title's text.
        Views.tap(sheet().findViewById(R.id.flexButtonFour))
        Views.tap(sheet().findViewById(R.id.flexFirstButton))
        assertTrue("the reports of the last 30 days", AppBackend.await { summaryCount(fragment) == 5 })
        assertEquals(activity.getString(R.string.str_last_30_days), activity.findViewById<TextView>(R.id.twoTextTitle).text.toString())

        // The wheel's next filter is "no attack type chosen", which these migraines all are: the
        // reports are rebuilt with the same three.
        val before = recycler(fragment.requireView())!!.adapter as LorraDorAdapter
        // Keeps the current list so a rebuild can be detected by identity, since the count stays
        // at 5.
        val shown = before.currentList
        Views.tap(activity.findViewById(R.id.twoTextSubtitle))
        assertTrue(Views.await { sheet().isShowing && sheet().findViewById<View>(R.id.wheel_recycler_view) != null })
        val wheel = sheet().findViewById<RecyclerView>(R.id.wheel_recycler_view)
        // Scrolls the wheel by exactly one item height, one step, and waits for it to go idle
        // before the action button is tapped.
        wheel.smoothScrollBy(0, activity.resources.getDimensionPixelSize(R.dimen.wheelItemHeight))
        Views.await { wheel.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        Views.tap(sheet().findViewById(R.id.recyclerActionButton))
        assertTrue("the reports of the attack type", AppBackend.await {
            before.currentList !== shown && summaryCount(fragment) == 5
        })

        // the footer below the cards, for an unpaid user, opens the upsell page
        val list = recycler(fragment.requireView())!!
        // itemCount - 1 is the last row, where the footer's primary_button is expected.
        list.scrollToPosition(before.itemCount - 1)
        assertTrue(Views.await { list.findViewById<View>(R.id.primary_button) != null })
        Views.tap(list.findViewById(R.id.primary_button))
        assertTrue("the upsell page", AppBackend.await {
            // Drains started activities until one is the in-app browser; any other starts are used
            // up on the way.
            generateSequence { shadowOf(activity).nextStartedActivity }
                .any { it.component?.className == MBInAppBrowserActivity::class.java.name }
        })
    }
}
