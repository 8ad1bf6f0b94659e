/*
 * Fires one view-model call the first time the list row tagged with a given setting lies inside
 * the visible window. The activity passes in a BooleanRef, and the listener sets it so that later
 * callbacks skip all work. The check needs a LinearLayoutManager and an ItemAdapter whose current
 * list holds the tagged items.
 */
package com.garbenor.migraineapp.view.activity.settings

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.holder.ItemAdapter
import app.settings.items.SettingsItem
import kotlin.jvm.internal.Ref

// Tells the view model once, when the item tagged with the setting is within the visible range
class ScrollToSettingListener(
    private val scrolled: Ref.BooleanRef,
    private val activity: SettingsActivity,
    private val setting: String
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int
    ) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView also calls onScrolled with zero deltas after a layout changes the visible
        // range, so the check can succeed without any user scroll.
        if (!scrolled.element) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                ?: return
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            (recyclerView.adapter as? ItemAdapter)
                ?.let { adapter ->
                    var needsScroll = -1
                    for ((index, item) in adapter.currentList.withIndex()) {
                        if (item is SettingsItem && item.tag == setting) {
                            needsScroll = index
                            break
                        }
                    }
                    // With nothing visible both bounds are -1, and the needsScroll != -1 test
                    // keeps that empty range from matching a missing item.
                    if (needsScroll != -1 && needsScroll in firstVisibleItemPosition..lastVisibleItemPosition) {
                        scrolled.element = true
                        activity.viewModel.connectSendBird()
                    }
                }
        }
    }
}
