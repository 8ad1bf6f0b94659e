/*
 * Supplies the pages and tab labels for a ViewPager2 whose tabs are linked through
 * TabLayoutMediator, with the tab set looked up in TabHelper by parentClassName. The same index
 * maps to the same TabType in createFragment and onConfigureTab, so each page and its tab agree.
 */
package app.ui2

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.view.adapter.TabType

open class TabPagerAdapter
    (
    private val parentClassName: String,
    private val context: Context?,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val bundles: Map<TabType?, Bundle?>?
) : FragmentStateAdapter(fragmentManager, lifecycle), TabLayoutMediator.TabConfigurationStrategy {

    override fun createFragment(index: Int): Fragment {
        val type = TabHelper.getTabByIndex(parentClassName, index)
        val fragment = BaseFragment.instantiate(
            context,
            type.fragmentClassFullName, TabHelper.getRealIndexForTab(type)
        )
        // A bundle for this tab type becomes the fragment's arguments; otherwise they are left as
        // instantiate returned them.
        val args = bundles?.get(type)
        if (args != null) {
            fragment.arguments = args
        }
        return fragment
    }

    override fun getItemCount(): Int {
        return TabHelper.getPageCount(parentClassName)
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val type = TabHelper.getTabByIndex(parentClassName, position)
        tab.setText(type.getTabTitleResource())
        tab.setIcon(context?.getDrawable(type.iconResource))
        // The same key serves as content description and tag, for example records.tab_sleep for
        // the sleep tab.
        val tag = getTabKey(type)
        tab.view.setContentDescription(tag)
        tab.view.tag = tag
    }

    private fun getTabKey(type: TabType): String {
        // The when covers every TabType without an else, so adding a type won't compile until it
        // gets a key here; both report tabs share records.tab_reports.
        val entity = "records.tab_" + when (type) {
            TabType.MIGRAINES -> "attack"
            TabType.REPORTS_DISCOVER -> "reports"
            TabType.REPORTS_FEATURES -> "reports"
            TabType.CALENDAR -> "calendar"
            TabType.SLEEPS -> "sleep"
            TabType.HEALTH_EVENTS -> "health"
            TabType.PROGRAMS -> "programs"
            TabType.INSIGHTS -> "insights"
            TabType.BOTS -> "bots"
            TabType.PRESSURE_VARIATION -> "pressure_variation"
            TabType.HUMIDITY_FORECAST -> "humidity_forecast"
            TabType.PRESSURE_SENSITIVITY -> "pressure_sensitivity"
            TabType.BUDDIES -> "buddies"
        }
        return entity
    }
}
