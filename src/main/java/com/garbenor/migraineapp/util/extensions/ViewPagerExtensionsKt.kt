package com.garbenor.migraineapp.util.extensions

import androidx.viewpager2.widget.ViewPager2
import app.ui2.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Sets [adapter] on this pager and, with a [tabLayout], links the tabs to the pages; the adapter
 * names and decorates each tab.
 */
fun ViewPager2.configureWithAdapterAndTabLayout(
    adapter: TabPagerAdapter,
    tabLayout: TabLayout?,
    offscreenPageLimit: Int = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT,
) {
    this.offscreenPageLimit = offscreenPageLimit
    this.adapter = adapter
    if (tabLayout != null) {
        TabLayoutMediator(tabLayout, this, adapter).attach()
    }
}
