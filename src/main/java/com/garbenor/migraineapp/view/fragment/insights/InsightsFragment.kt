/*
 * Shows a scrollable list of Braze feed cards and reacts to the view model's UI-state events.
 * onViewCreated wires things in order: a scroll listener that reports the visible card range to
 * the view model once scrolling stops, an observer that toggles the list, empty overlay, error
 * footer and progress bar and fills the adapter, and then the feed load. A fullscreen listener
 * built in onAttach is passed to the adapter. Its callbacks record the video player and the
 * fullscreen flag, which back handling and visibility changes read.
 */
package com.garbenor.migraineapp.view.fragment.insights

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AbsListView.OnScrollListener
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import app.resources.ResourceIds2
import app.ui.binding.ListProgressBinding
import app.ui2.CardAdapter
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.extensions.observeEvent
import listeners.BackPressableFragment
import player.FullscreenListener
import player.VideoPlayer
import app.base.BaseFragment

class InsightsFragment : BaseFragment(), OnRefreshListener, BackPressableFragment {

    companion object {
        /**
         * Argument key for the card id to scroll to, read back in onViewCreated.
         */
        private const val ARGS_FOCUS_RESOURCE_ID = "focusResourceId"
        /**
         * Wait before the focus scroll, posted on the main looper after the adapter has received
         * its items.
         */
        private const val FOCUS_SCROLL_DELAY_MS = 200L

        @JvmStatic
        fun createArgs(focusResourceId: String): Bundle = Bundle().also {
            it.putString(ARGS_FOCUS_RESOURCE_ID, focusResourceId)
        }
    }

    private val viewModel: InsightsViewModel by viewModels()
    private var binding: ListProgressBinding? = null
    private var videoPlayer: VideoPlayer? = null
    private var fullscreenListener: FullscreenListener? = null
    /**
     * True between onEnterFullscreen and onExitFullscreen, and the only thing that decides whether
     * back is consumed.
     */
    private var fullscreen: Boolean = false
    private var adapter: CardAdapter? = null
    /**
     * Copied from the arguments on every onViewCreated and never cleared, so each non-empty card
     * update scrolls to that card again.
     */
    private var focusResourceId: String? = null

    override fun onLoadComplete() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built once per attach and passed to each CardAdapter. Its callbacks update fullscreen
        // and videoPlayer, which onBackPressed and setUserVisibleHint read.
        fullscreenListener = object : FullscreenListener {
            override fun onExitFullscreen() {
                fullscreen = false
                activity?.let {
                    UiUtils.showSystemUI(it)
                    // Leaving fullscreen locks the screen back to portrait, while entering it
                    // allows any sensor orientation.
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

            }

            override fun onEnterFullscreen(view: View?) {
                fullscreen = true
                activity?.let {
                    UiUtils.hideSystemUI(it)
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                }
            }

            override fun setVideoPlayer(v: VideoPlayer?) {
                videoPlayer = v
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // While a video is fullscreen, back leaves fullscreen instead of the screen
        if (fullscreen) {
            // Back is consumed whenever the flag is set, even if no player was recorded.
            videoPlayer?.exitFullscreen()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflatedBinding = ListProgressBinding.inflate(inflater, container, false)
        binding = inflatedBinding
        return inflatedBinding.root
    }

    override fun onDestroy() {
        // Cleared here rather than in onDestroyView, so the player reference outlives the view.
        videoPlayer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // All view access goes through binding?., so callbacks that arrive after this, such as the
        // delayed focus scroll, do nothing.
        binding = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Only asks the Braze SDK to refresh content cards, and the view model is not called here.
        BrazeManager.instance.braze.requestContentCardsRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        focusResourceId = arguments?.getString(ARGS_FOCUS_RESOURCE_ID)
        binding?.listView?.setOnScrollListener(object : OnScrollListener {
            // Range of cards last seen on screen, reported once scrolling stops
            private var firstVisibleIndex = 0
            // This is an exclusive end: first item 3 with 4 visible gives the range 3 to 7.
            private var lastVisibleIndex = 0
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // A skipped update keeps the previous range, which starts as 0 to 0.
                if (adapter == null || visibleItemCount == 0)
                    return
                this.firstVisibleIndex = firstVisibleItem
                this.lastVisibleIndex = firstVisibleItem + visibleItemCount
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Reported only when the list is idle, so a fling produces one report for
                    // where it stops.
                    viewModel.setOnScreenCardsToRead(adapter, firstVisibleIndex, lastVisibleIndex)
                }
            }
        })
        viewModel.uiState.observeEvent(viewLifecycleOwner) { uiState ->
            binding?.listView?.visibility = if (uiState.isLoading || uiState.isEmpty || uiState.isError || uiState.cardList.isNullOrEmpty()) GONE else VISIBLE
            binding?.overlay?.visibility = if (uiState.isEmpty) VISIBLE else GONE
            binding?.footerLayout?.visibility = if (uiState.isError) VISIBLE else GONE
            binding?.progressBar?.visibility = if (uiState.isLoading) VISIBLE else GONE
            // Entries that are not BrazeFeedCard are dropped, and an empty result leaves the
            // adapter and scroll position untouched.
            uiState.cardList?.filterIsInstance<BrazeFeedCard>()?.let {
                if (it.isNotEmpty()) {
                    if (adapter == null) {
                        // Without a listener or an activity, the whole event is skipped and no
                        // adapter is created.
                        val listener = fullscreenListener ?: return@observeEvent
                        adapter = CardAdapter(activity ?: return@observeEvent,
                            ResourceIds2.resLowerH2, it.toMutableList(), listener)
                        binding?.listView?.adapter = adapter
                    } else {
                        adapter?.replaceItems(it.toMutableList())
                    }
                    // Runs after both the create and the replace branch, so each non-empty update
                    // can scroll to the focused card.
                    scrollListViewIfNeeded(adapter?.getItems())
                }
            }
        }
        // Starts loading, and the results arrive later as uiState events.
        viewModel.updateBrazeFeed()
        // Installs an empty adapter. Once this has run, adapter is non-null, so the observer takes
        // the replaceItems branch instead of building a new adapter.
        fullscreenListener?.let { FullscreenListener ->
            activity?.let { activity ->
                adapter = CardAdapter(activity, ResourceIds2.resLowerH2, mutableListOf(), FullscreenListener)
                binding?.listView?.adapter = adapter
            }
        }
    }

    private fun scrollListViewIfNeeded(cards: List<BrazeFeedCard?>?) {
        // Any missing piece, whether no focus id, no cards or no matching card, ends without
        // scrolling.
        val resourceId = focusResourceId ?: return
        val loadedCards = cards ?: return
        val focusedCard = loadedCards.firstOrNull { it?.cardId == resourceId } ?: return
        Handler(Looper.getMainLooper()).postDelayed({
            // setSelection jumps straight to the card's position without a smooth scroll.
            binding?.listView?.setSelection(loadedCards.indexOf(focusedCard))
        }, FOCUS_SCROLL_DELAY_MS)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Only hiding pauses playback, becoming visible does not resume it, and the base
        // implementation is not called.
        if (!isVisibleToUser) {
            videoPlayer?.pause()
        }
    }
}
