/*
 * Maps tab names and screen names to TabType values, and converts between a tab and its position
 * among the tabs now visible under a parent screen. Visibility is recomputed from
 * TabType.isVisible with the application context on every call, in enum declaration order, so
 * positions shift whenever a tab's visibility changes.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.adapter.TabType

object TabHelper {
    @JvmStatic
    operator fun contains(tabName: String): Boolean {
        for (tabType in TabType.values()) {
            if (tabType.name == tabName) {
                return true
            }
        }
        return false
    }

    /**
     * Both the fragment class name and the parent must match; the first match in enum order is
     * returned.
     */
    private fun findTab(fragmentClassName: String?, parentClassName: String): TabType? {
        for (tabType in TabType.values()) {
            if (fragmentClassName == tabType.fragmentClassFullName
                    && parentClassName == tabType.parentClassName) {
                return tabType
            }

        }
        return null
    }

    private fun getVisibleTabs(parentClassName: String): List<TabType> {
        // Throws if the application context is not yet available.
        val mainApplication: Context = MainApplication.getAppContext()!!
        val tabs: MutableList<TabType> = ArrayList()
        for (tabType in TabType.values()) {
            if (parentClassName == tabType.parentClassName
                    && tabType.isVisible(mainApplication)) {
                tabs.add(tabType)
            }
        }
        return tabs
    }

    @JvmStatic
    fun getPageCount(parentClassName: String): Int {
        return getVisibleTabs(parentClassName).size
    }

    @JvmStatic
    fun getTabType(screenName: String?, parentClassName: String): TabType? {
        // ScreenMapper turns the screen name into a fragment class name, which is then matched
        // together with the parent.
        val className = ScreenMapper.getClassName(screenName)
        return findTab(className, parentClassName)
    }

    @JvmStatic
    fun getRealIndexForTab(tabType: TabType?): Int {
        // Returns 0 both for a null or hidden tab and for the first visible tab, so callers cannot
        // tell these cases apart.
        var index = 0
        if (tabType != null) {
            val visibleTabs = getVisibleTabs(tabType.parentClassName)
            for (i in visibleTabs.indices) {
                val listTabType = visibleTabs[i]
                if (tabType == listTabType) {
                    index = i
                    break
                }
            }
        }
        return index
    }

    @JvmStatic
    fun getTabByIndex(parentClassName: String, index: Int): TabType {
        // An index outside the visible tabs throws IndexOutOfBoundsException.
        return getVisibleTabs(parentClassName)[index]
    }



}
