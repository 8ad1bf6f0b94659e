package com.garbenor.migraineapp.view.fragment.lorrador

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapter
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import host.AppBackend
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Reports (screen=FeaturesReportScreen): LorraDorFragment's cards are built from the recorded
 * migraines, and a date range or an attack-type pick reloads them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LorraDorReportsTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun find(manager: FragmentManager): LorraDorFragment? = manager.fragments.firstNotNullOfOrNull {
        it as? LorraDorFragment ?: find(it.childFragmentManager)
    }

    private fun recycler(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { recycler(group.getChildAt(it)) } }

    /** The migraine count of the summary card, once loaded. */
    private fun summaryCount(fragment: Fragment): Int? {
        val adapter = recycler(fragment.requireView())?.adapter as? LorraDorAdapter ?: return null
        val summary = adapter.currentList.filterIsInstance<LorraDorAdapterItem.ReportItem>()
            .map { it.data as LorraDor<*> }.firstOrNull { it.reportType == LorraDorType.SUMMARY }
        return (summary?.value as? LorraDorData.Summary)?.summaryStatisticsReport?.count
    }

    @Test
    fun reportsFollowTheRecordedMigrainesTheRangeAndTheAttackType() {
        AppBackend.signUpAndLogIn("reports-${System.nanoTime()}@example.org", "secret1")
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        for (daysAgo in listOf(2L, 5L, 12L, 60L)) {
            AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - daysAgo * day, now - daysAgo * day + 3_600_000L))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainScreenActivity::class.java)
            .putExtra("screen", "FeaturesReportScreen")
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, intent).setup().get()

        assertTrue("the reports of the last 90 days", AppBackend.await {
            find(activity.supportFragmentManager)?.let { summaryCount(it) } == 4
        })
        val fragment = find(activity.supportFragmentManager)!!
        val viewModel = ViewModelProvider(fragment)[LorraDorViewModel::class.java]

        val from = Calendar.getInstance().apply { add(Calendar.DATE, -29) }
        viewModel.onFilterAction(LorraDorAction.DateRangeSelected(from, Calendar.getInstance(),
            DatePeriodPickerDialogSelectedDateRange.DATE_LAST_30_DAYS))
        assertTrue("the reports of the last 30 days", AppBackend.await { summaryCount(fragment) == 3 })

        // The last filter is "no attack type chosen", which these migraines all are: the reports
        // are rebuilt with the same three.
        val before = recycler(fragment.requireView())!!.adapter as LorraDorAdapter
        val shown = before.currentList
        val last = AppBackend.service.findAttackTypeFilters().size - 1
        viewModel.onFilterAction(LorraDorAction.AttackTypeSelected(0, last))
        assertTrue("the reports of the attack type", AppBackend.await {
            before.currentList !== shown && summaryCount(fragment) == 3
        })
    }
}
