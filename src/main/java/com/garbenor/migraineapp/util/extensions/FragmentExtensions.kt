package com.garbenor.migraineapp.util.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.garbenor.migraineapp.util.deeplink.MBDeeplinkHelper
import com.garbenor.migraineapp.view.adapter.TabType
import base.PageSelectionAware
import app.ui2.TabPagerAdapter

/**
 * Create a TabPagerAdapter for this fragment's children, with optional per-tab [args].
 */
fun Fragment.createTabTypeAdapter(
    parentName: String? = null,
    args: Map<TabType, Bundle?>? = null,
): TabPagerAdapter = TabPagerAdapter(
    parentName ?: javaClass.simpleName,
    context,
    childFragmentManager,
    lifecycle,
    @Suppress("UNCHECKED_CAST") (args as Map<TabType?, Bundle?>?),
)

/** Reads and removes the "screen" extra from this fragment's activity intent, mapping it to a [TabType]. */
fun Fragment.handleDeepLinkNavigationScreen(): TabType? =
    activity?.intent?.getStringExtra("screen")?.also {
        // Removing the extra makes later calls on the same intent return null, so the deeplink tab
        // is applied only once.
        activity?.intent?.removeExtra("screen")
    }?.let { MBDeeplinkHelper.getTabType(it) }

/**
 * Registers [PageSelectionAware] children of this fragment as page change callbacks on [viewPager].
 * Each registered callback is unregistered when this fragment pauses or the child's lifecycle is
 * destroyed.
 */
fun Fragment.setupLazyLoadedViewPager2Listeners(viewPager: ViewPager2?) {
    if (viewPager == null) return

    // With no adapter there are no pages to wire up, so the function returns without registering
    // anything.
    for (i in 0 until (viewPager.adapter?.itemCount ?: return)) {
        // Child fragments of a FragmentStateAdapter are tagged "f" + item id
        val fragment = childFragmentManager.findFragmentByTag("f$i")
        if (fragment is PageSelectionAware) {

            val callback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    fragment.onPageSelected(position)
                }
            }
            viewPager.registerOnPageChangeCallback(callback)
            // Callers register on every resume, so this fragment's next pause drops the callback.
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        viewPager.unregisterOnPageChangeCallback(callback)
                        lifecycle.removeObserver(this)
                    }
                }
            })

            // Only the child on the visible page gets an immediate onPageSelected, but every child
            // learns the current page.
            if (i == viewPager.currentItem) {
                fragment.onPageSelected(viewPager.currentItem)
            }
            fragment.setCurrentPage(viewPager.currentItem)

            // Unregistering on ON_DESTROY keeps the pager from calling into a destroyed child; the
            // observer then removes itself.
            fragment.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            viewPager.unregisterOnPageChangeCallback(callback)
                            fragment.lifecycle.removeObserver(this)
                        }
                        else -> {}
                    }
                }
            })
        }
    }
}
