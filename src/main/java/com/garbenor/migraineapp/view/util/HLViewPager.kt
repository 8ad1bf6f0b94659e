package com.garbenor.migraineapp.view.util

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import com.garbenor.migraineapp.util.NonSwipeableViewPager

/**
 * Tab pager of the tab hub screens: pages change only from code or the tab strip.
 */
class HLViewPager(context: Context?, attrs: AttributeSet?) : NonSwipeableViewPager(context, attrs) {

    /**
     * Sets the adapter, moves to the given page without animation, and runs onReady on the pager's
     * queue once that is done.
     */
    fun setupAdapter(position: Int, adapter: PagerAdapter?, onReady: Runnable?) {
        this.adapter = adapter
        setCurrentItem(position, false)
        post { onReady?.run() }
    }
}
