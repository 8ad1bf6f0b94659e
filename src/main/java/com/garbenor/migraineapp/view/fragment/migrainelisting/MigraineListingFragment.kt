/*
 * Shows a paged list of migraine entries with a loading frame, an empty-state text and an
 * attention banner, all driven by MigraineListingViewModel. The view model supplies the adapter,
 * the paging data flow, a broadcast receiver and LiveData. The fragment feeds paging data into the
 * adapter and switches views on and off from the adapter's load states. The receiver is registered
 * only between onResume and onPause. Taps are forwarded to the view model's handleAction, while
 * tapping an entry opens a summary screen at most once per resume.
 */
package com.garbenor.migraineapp.view.fragment.migrainelisting

import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.ui.binding.LoadingListBinding
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.extensions.hideAfterMinimumDisplayTime
import com.garbenor.migraineapp.util.extensions.observeEvent
import com.garbenor.migraineapp.util.extensions.scheduleForDisplay
import com.garbenor.migraineapp.view.model.PrioritizedMigraineAttentionItem
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import app.dialog.FullScreenDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.resources.R
import app.migraine.wizard.MigraineWizardIntents

class MigraineListingFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the adapter and receiver it owns outlive view recreation.
     */
    private val viewModel by viewModels<MigraineListingViewModel>()
    /**
     * Taken from the view model on first use, so the same adapter is reattached each time the view
     * is recreated.
     */
    private val adapter by lazy { viewModel.adapter }
    /**
     * Set in onCreateView and cleared in onDestroyView; every later access uses safe calls so
     * callbacks after view destruction do nothing.
     */
    private var binding: LoadingListBinding? = null
    /**
     * Non-null only while the loading dialog is showing, which keeps repeated LiveData emissions
     * from stacking dialogs.
     */
    private var loadingDialog: FullScreenDialogFragment? = null
    /**
     * Blocks a second summary launch from repeated taps until the next onResume resets it.
     */
    private var summaryShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoadingListBinding.inflate(
            layoutInflater,
            container,
            false
        )
        // The binding was assigned just above, so the non-null assertion holds here.
        return binding?.root!!
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so refresh broadcasts are handled only while
        // the fragment is resumed.
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(context, viewModel.receiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(
            context,
            viewModel.receiver,
            IntentFilter("com.garbenor.migraineapp.action.ACTION_REFRESH_MIGRAINE_LISTING"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        summaryShown = false // Allow showing again
        // Posted to run after the pending layout pass; clearing the pool drops cached view holders
        // before the divider action reaches the view model.
        binding?.itemsList?.post {
            binding?.itemsList?.recycledViewPool?.clear()
            viewModel.handleAction(MigraineListingItem.DividerItem.INSTANCE)
        }
        viewModel.checkCompletedMigraines(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.root?.layoutTransition?.setAnimateParentHierarchy(false)
        binding?.itemsList?.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        binding?.itemsList?.adapter = adapter

        // collectLatest abandons an earlier submitData when newer PagingData arrives, and the view
        // lifecycle scope stops collection in onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.pagingDataFlow
                .collectLatest { pagingData ->
                    adapter.submitData(pagingData)
                }
        }

        binding?.frameOne?.scheduleForDisplay()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            adapter.loadStateFlow.collectLatest { loadStates ->
                if (adapter.itemCount >= 1 || loadStates.refresh !is LoadState.Loading) {
                    binding?.frameOne?.hideAfterMinimumDisplayTime()
                }

                // Only a settled refresh decides between list and empty text; NotLoading with 0
                // items shows emptyText and hides itemsList.
                if (loadStates.refresh is LoadState.NotLoading || loadStates.refresh is LoadState.Error) {
                    binding?.emptyText?.isVisible = (adapter.itemCount < 1)
                    binding?.itemsList?.isVisible = (adapter.itemCount > 0)
                }
            }
        }

        binding?.frameTwo?.setOnClickListener {
            viewModel.handleAction(MigraineListingItem.PlaceholderItem.INSTANCE)
        }
        binding?.titleText?.apply {
            paintFlags = (paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        }

        adapter.setOnEventSelected { event ->
            if (!summaryShown) {
                summaryShown = true
                CommandFactory.instance
                    .createScreenWithExtrasCommand(
                        requireContext(),
                        "MigraineSummaryScreen",
                        MigraineWizardIntents.createStartExtras(
                            event.clientId,
                            RNMigraineSummaryActivity.StartSource.OTHER,
                            false
                        )
                    ).execute()
            }
        }

        adapter.setOnAddClick {
            activity?.let { MigrainesExportHelper.showExportMail(it) }
        }

        viewModel.getLiveData().observe(viewLifecycleOwner) { model ->
            binding?.layoutTwo?.isVisible = model.attentionItem != null

            // Re-set on every emission so the listener captures the current attentionItem rather
            // than a stale one.
            binding?.emptyLayout?.setOnClickListener {
                viewModel.handleAction(MigraineListingItem.AttentionListingItem(model.attentionItem))
            }

            when (model.attentionItem) {
                PrioritizedMigraineAttentionItem.Overlapping -> {
                    binding?.subtitleText?.setText(R.string.overlappingAttention)
                    binding?.layoutTwo?.setBackgroundColor(requireContext().getColor(R.color.overlapping))
                }

                PrioritizedMigraineAttentionItem.Incomplete -> {
                    binding?.subtitleText?.setText(R.string.incompleteAttention)
                    binding?.layoutTwo?.setBackgroundColor(requireContext().getColor(R.color.incomplete))
                }

                // Text and color are left unchanged; the banner is already hidden by the
                // visibility check above.
                null -> { /* no-op */
                }
            }

            // Two emissions with the flag true create one dialog; a false emission dismisses it
            // and clears the field so the next true shows a new one.
            if (model.isLoadingOverlayShowed && loadingDialog == null) {
                loadingDialog = FullScreenDialogFragment()
                loadingDialog?.show(childFragmentManager, "Loading")
            } else if (!model.isLoadingOverlayShowed) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }
    }

    /**
     * Intentionally empty for this screen.
     */
    override fun onReset() {
    }

    companion object
}
