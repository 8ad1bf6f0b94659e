/*
 * Builds a tabbed pager whose tabs are created by shared extension helpers, and gives each tab
 * optional arguments taken from the hosting activity's intent extras. While the fragment is
 * resumed, it registers two badge receivers owned by the view model. It then selects a tab from a
 * deep link, from a saved index or from the insights default. Every page change is written to the
 * tab state store under the class's simple name, and onResume reads the same key back. The view
 * model's state feeds badge counts into the tab layout for as long as the view exists. The binding
 * exists only between onCreateView and onDestroyView, so every other use of it is null-checked.
 */
package com.garbenor.migraineapp.view.fragment.main.discover

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.dialogs.BuddiesListFragment
import resources.R
import app.ui.binding.ViewPagerTabsBinding
import com.garbenor.service.notification.NotificationIntent
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.extensions.configureWithAdapterAndTabLayout
import com.garbenor.migraineapp.util.extensions.createTabTypeAdapter
import com.garbenor.migraineapp.util.extensions.findTabByTabType
import com.garbenor.migraineapp.util.extensions.findTabTypeByIndex
import com.garbenor.migraineapp.util.extensions.handleDeepLinkNavigationScreen
import com.garbenor.migraineapp.util.extensions.setupLazyLoadedViewPager2Listeners
import com.garbenor.migraineapp.util.extensions.updateTabBadgeIfExists
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.migraineapp.view.fragment.insights.InsightsFragment
import com.garbenor.service.migraine.MigraineServiceFactory
import analytics.Analytics
import com.garbenor.migraineapp.view.fragment.main.TabStateStore
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import broadcast.BroadcastManagers
import services.migraine.buddy.BuddyRequest

class DiscoverFragment : Fragment() {
    /**
     * The view model is scoped to the fragment, not its view, so its receivers and state outlive a
     * view being recreated.
     */
    private val viewModelDelegate: Lazy<DiscoverViewModel> = viewModels()
    private val viewModel: DiscoverViewModel get() = viewModelDelegate.value
    /**
     * The store is looked up on first use rather than when the fragment is constructed.
     */
    private val tabStateStoreDelegate = lazy { TabStateStore.getInstance() }
    private val tabStateStore get() = tabStateStoreDelegate.value

    private var viewBinding: ViewPagerTabsBinding? = null

    /**
     * Saves each newly selected position under the same key that onResume uses to restore the tab.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val fragmentKey = DiscoverFragment::class.java.simpleName
            tabStateStore.setTabIndex(fragmentKey, position)
        }
    }

    /**
     * Returns an insertion-ordered map. It has an INSIGHTS entry only when the launch options
     * carry a focus resource id, and a BUDDIES entry whenever the activity intent has extras. With
     * no extras the map is empty.
     */
    private fun buildTabArguments(): Map<TabType, Bundle?> {
        val args = linkedMapOf<TabType, Bundle?>()
        (activity?.intent)?.extras?.let { extras ->
            val launchOptions = extras.getBundle("LaunchOptionsIntentName")
            val focusResourceId = launchOptions?.getString("focusResourceId")

            if (focusResourceId != null) {
                args.put(TabType.INSIGHTS, InsightsFragment.createArgs(focusResourceId))
            }

            // Each source is only used when it holds a number; otherwise the next one is tried
            val highlightedBuddyId =
                extras.get("HIGHLIGHTED_BUDDY_ID") as? Number
                    ?: extras.get("buddyId") as? Number
                    ?: extras.getSerializable("BUNDLE_BUDDY_REQUEST")?.let { data ->
                        if (data is BuddyRequest) {
                            // For a buddy request, the id of the other party is taken: the
                            // sender's when the current user is the receiver, otherwise the
                            // receiver's.
                            if (MigraineServiceFactory.migraineService.userId == data.receiver.id) {
                                data.sender
                            } else {
                                data.receiver
                            }
                        } else {
                            null
                        }?.id
                    }
                    ?: (NotificationIntent(Intent().also { it.putExtras(extras) })
                        .notificationBundle as? Map<*, *>)
                        ?.get("BUDDY_ID") as? Number

            // The highlighted id is null when none of the four sources yields a number; otherwise
            // it is widened, e.g. an Int extra of 42 becomes 42L.
            val buddyListArgs = BuddiesListFragment.createArgs(
                extras.getString("CHANNEL_URL_FROM_NOTIFICATION"),
                highlightedBuddyId?.toLong(),
            )
            args.put(TabType.BUDDIES, buddyListArgs)
        }

        return args
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        ViewPagerTabsBinding.inflate(inflater, container, false).also {
            // The binding is kept so later lifecycle callbacks can reach the views, and it is
            // cleared in onDestroyView.
            viewBinding = it
        }.root

    override fun onDestroyView() {
        // The callback is detached before the binding is dropped, so the pager no longer
        // references it.
        viewBinding?.pager?.unregisterOnPageChangeCallback(pageChangeListener)
        viewBinding = null
        super.onDestroyView()
    }

    override fun onPause() {
        val localBroadcastManager = BroadcastManagers.getLocalBroadcastManager()
        // This pairs with the registrations in onResume, so both badge receivers listen only while
        // the fragment is resumed.
        localBroadcastManager.unregisterReceiver(context, viewModel.insightsBadgeReceiver)
        localBroadcastManager.unregisterReceiver(context, viewModel.chatBadgeReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val localBroadcastManager = BroadcastManagers.getLocalBroadcastManager()
        // The insights badge count arrives on this action; the chat receiver below listens for
        // unread message count changes.
        localBroadcastManager.registerReceiver(
            context,
            viewModel.insightsBadgeReceiver,
            IntentFilter("com.garbenor.migraineapp.intent.REGISTER_RECEIVER_FOR_INSIGHTS_TAB_BADGE_COUNT"),
            Context.RECEIVER_NOT_EXPORTED,
        )
        localBroadcastManager.registerReceiver(
            context,
            viewModel.chatBadgeReceiver,
            IntentFilter("com.garbenor.action.ACTION_UNREAD_MESSAGES_COUNT_CHANGED"),
            Context.RECEIVER_NOT_EXPORTED,
        )

        setupLazyLoadedViewPager2Listeners(
            viewBinding?.pager,
        )

        Analytics.sendScreenToAnalytics(DiscoverFragment::class.java.simpleName)

        // Without a deep link, restore the saved tab or fall back to insights when none was saved
        val tabType = handleDeepLinkNavigationScreen()
            ?: tabStateStore.getTabIndex(DiscoverFragment::class.java.simpleName).let { savedIndex ->
                if (savedIndex != -1) {
                    // The saved index is mapped back to a tab type through the tab layout. If the
                    // binding is gone, the result is null and no tab is selected below.
                    viewBinding?.tabLayout?.findTabTypeByIndex(
                        this@DiscoverFragment,
                        savedIndex,
                    )
                } else {
                    TabType.INSIGHTS
                }
            }

        // A tab is selected only when the layout contains a tab of the chosen type; otherwise the
        // current page stays.
        tabType?.let { type ->
            viewBinding?.tabLayout?.findTabByTabType(type)?.let { tab ->
                viewBinding?.tabLayout?.selectTab(tab)
            }
        }

        // Removing the callback before adding it keeps repeated resumes from registering the same
        // listener twice.
        viewBinding?.pager?.unregisterOnPageChangeCallback(pageChangeListener)
        viewBinding?.pager?.registerOnPageChangeCallback(pageChangeListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // header
        viewBinding?.headerBinding?.also { header ->
            header.labelView.setTypeface(LatoFont.BOLD.typeFace)
            header.labelView.setText(R.string.discoverTitle)
            // The header's first layout works as a back button through the activity's back
            // dispatcher.
            header.firstLayout.setOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        // tab pager
        viewBinding?.also { viewBinding ->
            viewBinding.pager.configureWithAdapterAndTabLayout(
                createTabTypeAdapter(
                    args = buildTabArguments(),
                ),
                viewBinding.tabLayout,
            )
        }

        // Runs until the view is destroyed; the binding is still
        // accessed nullably. collectLatest drops an unfinished update when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            // Each state emission refreshes all three badges: programs, insights and chats.
            viewModel.uiState.collectLatest {
                viewBinding?.tabLayout?.updateTabBadgeIfExists(it.badgeInfoPrograms)
                viewBinding?.tabLayout?.updateTabBadgeIfExists(it.badgeInfoInsights)
                viewBinding?.tabLayout?.updateTabBadgeIfExists(it.badgeInfoChats)
            }
        }
    }
}
