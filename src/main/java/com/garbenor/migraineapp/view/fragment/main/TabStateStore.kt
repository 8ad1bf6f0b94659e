package com.garbenor.migraineapp.view.fragment.main

import java.util.concurrent.ConcurrentHashMap

/**
 * The tab last selected in each tab host (ListingFragment, DiscoverFragment, FeaturesFragment),
 * keyed by the host's simple class name, kept while the process lives. -1 means none was saved.
 */
class TabStateStore private constructor() {

    private val tabIndexes = ConcurrentHashMap<String, Int>()

    fun setTabIndex(key: String, index: Int) {
        tabIndexes[key] = index
    }

    fun getTabIndex(key: String): Int = tabIndexes[key] ?: -1

    companion object {
        private val instance = TabStateStore()

        @JvmStatic
        fun getInstance(): TabStateStore = instance
    }
}
