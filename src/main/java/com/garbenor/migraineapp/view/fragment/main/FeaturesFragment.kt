/*
 * Shows a tabbed ViewPager2 under a header with a back action, restores the chosen tab when
 * resumed, and records each tab change in a shared store and in analytics. onCreateView inflates
 * the binding, onViewCreated attaches the adapter and tab layout, and onResume selects a tab
 * before registering the page callback. onDestroyView unregisters that callback and drops the
 * binding, so view access later in the lifecycle becomes a no-op.
 */
package com.garbenor.migraineapp.view.fragment.main

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.resources.R
import app.ui.binding.PagerTabsBinding
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.TabHelper
import com.garbenor.migraineapp.util.extensions.configureWithAdapterAndTabLayout
import com.garbenor.migraineapp.util.extensions.createTabTypeAdapter
import com.garbenor.migraineapp.util.extensions.findTabByTabType
import com.garbenor.migraineapp.util.extensions.findTabTypeByIndex
import com.garbenor.migraineapp.util.extensions.handleDeepLinkNavigationScreen
import com.garbenor.migraineapp.util.extensions.setupLazyLoadedViewPager2Listeners
import com.garbenor.migraineapp.view.adapter.TabType

class FeaturesFragment : Fragment() {

    /**
     * Shared store, keyed by this fragment's simple class name both when writing a position and
     * when reading it back in onResume.
     */
    private val tabStateStore by lazy{ TabStateStore.getInstance() }

    /**
     * On every page selection, saves the position and sends the analytics label of the tab found
     * at that position for this screen.
     */
    private var pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            tabStateStore.setTabIndex(this@FeaturesFragment.javaClass.simpleName, position)
            val tabType = TabHelper.getTabByIndex(this@FeaturesFragment.javaClass.simpleName, position)
            Analytics.sendEventToAnalytics(requireContext(), tabType.analyticsLabel)
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so every later access goes through
     * safe calls.
     */
    private var binding: PagerTabsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PagerTabsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Unregistered before the binding is cleared so the pager stops holding this fragment's
        // callback.
        binding?.let{ it.pager.unregisterOnPageChangeCallback(pageChangeListener) }
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setupLazyLoadedViewPager2Listeners(binding?.pager)
        Analytics.sendScreenToAnalytics(FeaturesFragment::class.java.simpleName)
        // A deep-link tab takes priority; the saved index is consulted only when that returns
        // null.
        var requestedTabType: TabType? = handleDeepLinkNavigationScreen()
        if(requestedTabType == null){
            // -1 means no tab index was saved for this screen
            val tabIndex = tabStateStore.getTabIndex(FeaturesFragment::class.java.simpleName)
            if(tabIndex != -1){
                requestedTabType = binding?.tabLayout?.findTabTypeByIndex(this, tabIndex)
            }
        }
        if(requestedTabType != null){
            // If no tab matches the requested type, the current selection is left unchanged.
            binding?.tabLayout?.findTabByTabType(requestedTabType)?.let { binding?.tabLayout?.selectTab(it) }
        }
        // Unregistering first keeps repeated onResume calls from registering the same callback
        // twice.
        binding?.pager?.unregisterOnPageChangeCallback(pageChangeListener)
        binding?.pager?.registerOnPageChangeCallback(pageChangeListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.headerBinding?.apply {
            labelView.typeface = LatoFont.BOLD.typeFace
            labelView.setText(R.string.featuresTitle)
            firstLayout.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        }
        binding?.apply {
            pager.configureWithAdapterAndTabLayout(this@FeaturesFragment.createTabTypeAdapter(), tabLayout)
            // Hides the tab strip only when the adapter has exactly one page; a null adapter
            // leaves it visible.
            tabLayout?.visibility = if (pager.adapter?.itemCount == 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
