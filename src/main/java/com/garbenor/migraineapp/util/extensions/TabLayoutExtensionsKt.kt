/*
 * Maps between tab types and tab positions through TabHelper and updates tab badges. Lookups by
 * type or by badge info return null for tab types not visible in the layout's context; otherwise
 * they resolve the real index and fetch that tab. The badge update builds on the badge-info lookup
 * and styles the badge of the tab it finds.
 */
package com.garbenor.migraineapp.util.extensions

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import app.resources.R
import app.tabbadge.TabTypeBadgeInfo
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.view.adapter.TabType

fun <T : Fragment> TabLayout.findTabTypeByIndex(parent: T, realPosition: Int): TabType? {
    return try {
        // The key is the runtime class's simple name, so a subclass of a fragment is looked up
        // under its own name.
        val actualParentName = parent::class.java.simpleName;
        TabHelper.getTabByIndex(actualParentName, realPosition)
    } catch (exception: Exception) {
        exception.printStackTrace()
        null
    }
}

fun TabLayout.findTabByTabType(tabType: TabType): TabLayout.Tab? {
    // A tab type that is not visible yields null before any index lookup.
    if (!tabType.isVisible(context)) {
        return null
    }

    val tabIndex = TabHelper.getRealIndexForTab(tabType)
    try {
        return getTabAt(tabIndex)
    } catch (exception: Exception) {
        exception.printStackTrace()
        return null
    }
}

fun TabLayout.findTabByBadgeInfo(badgeInfo: TabTypeBadgeInfo): TabLayout.Tab? {
    if (!badgeInfo.tabType.isVisible(context)) {
        return null
    }

    val tabIndex = TabHelper.getRealIndexForTab(badgeInfo.tabType)
    try {
        return getTabAt(tabIndex)
    } catch (exception: Exception) {
        exception.printStackTrace()
        return null
    }
}

fun TabLayout.updateTabBadgeIfExists(badgeInfo: TabTypeBadgeInfo) {
    val matchedTab = findTabByBadgeInfo(badgeInfo) ?: return
    val badgeDrawable = matchedTab.orCreateBadge
    // A count of zero or less hides the badge, but the number is still stored. For example, 3
    // shows a visible badge, while 0 keeps it hidden.
    badgeDrawable.isVisible = badgeInfo.count > 0
    badgeDrawable.number = badgeInfo.count
    badgeDrawable.backgroundColor = ContextCompat.getColor(context, R.color.colorBadgeBackground)
    badgeDrawable.badgeTextColor = ContextCompat.getColor(context, R.color.colorBadgeText)
    badgeDrawable.horizontalOffset = resources.getDimensionPixelOffset(R.dimen.badgeHorizontalOffset)
}
