/*
 * Shows a paged list of sleep records with week navigation, banners about sleep detection and
 * battery optimisation, and a bulk-confirm action for unconfirmed sleeps. onViewCreated wires
 * clicks to the injected view model and collects paging data, load states, UI state, adapter state
 * and one-shot events in the view lifecycle scope; adapter actions arrive separately through the
 * adapter's channel. selectedCount is copied from each UI state and gates both the bulk-confirm
 * dialog and the selection banner. A local broadcast receiver is registered in onResume and
 * unregistered in onPause, and data is invalidated on each resume and on each refresh request.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Analytics
import app.base.BaseFragment
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.SupportEmailHelper
import com.garbenor.migraineapp.util.extensions.hideAfterMinimumDisplayTime
import com.garbenor.migraineapp.util.extensions.overridePendingTransitionCompat
import com.garbenor.migraineapp.util.extensions.scheduleForDisplay
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import app.ui.binding.SettingsBinding
import app.dialog.ActionDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class SleepEventFragment : BaseFragment() {
    private lateinit var binding: SettingsBinding
    private lateinit var listLayoutManager: LinearLayoutManager
    private val eventsAdapter = SleepEventAdapter()
    /**
     * Last unconfirmed-sleep count taken from UI state; it stays 0 until the first state arrives,
     * so the confirm button opens nothing before then.
     */
    private var selectedCount: Int = 0

    private val viewModel by inject<SleepEventViewModel>()
    /**
     * Lazy, so the same receiver instance is registered in onResume and unregistered in onPause.
     */
    private val refreshPostSyncReceiver: BroadcastReceiver by lazy { RefreshPostSyncReceiver(this) }

    /**
     * A single listener instance, so updateSleepDetectionToggle can detach it and reattach exactly
     * this one around programmatic changes.
     */
    private val sleepTrackingCheckedChangeListener:
        CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            viewModel.toggleSleepTrackingDevice(isChecked)
        }
    }

    override fun onRefreshRequested() {
        viewModel.invalidateData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        BroadcastManagers.getLocalBroadcastManager()
            .unregisterReceiver(requireContext(), refreshPostSyncReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the data before the post-sync receiver is registered again.
        viewModel.invalidateData()

        // Not exported, and always paired with the unregister in onPause, so it listens only while
        // the fragment is resumed.
        BroadcastManagers.getLocalBroadcastManager()
            .registerReceiver(
                requireContext(),
                refreshPostSyncReceiver,
                IntentFilter("com.garbenor.migraineapp.refresh.sync"), Context.RECEIVER_NOT_EXPORTED
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.init()

        setupEventsList()

        // Keeps rowSeven's layout transition from animating its ancestors when its children
        // change.
        binding.rowSeven.layoutTransition.setAnimateParentHierarchy(false)

        // The medication text is wrapped in the bold format, inserted into the status template,
        // and the result is parsed as legacy-mode HTML.
        val boldSelectionString = String.format(
            getString(R.string.bold_text_format),
            getString(R.string.storedSleep_medicationToLog)
        )
        val requiredString = String.format(getString(R.string.storedSleep_statusText), boldSelectionString)
        binding.statusText.text = Html.fromHtml(requiredString, Html.FROM_HTML_MODE_LEGACY)

        binding.secondButton.setOnClickListener {
            Analytics.sendEventToAnalytics(requireContext(), "sleep-event-bulk-confirm-pressed")
            // The press is logged even when nothing is selected; the dialog opens only for a
            // positive count.
            if (selectedCount > 0) {
                showBulkSleepConfirmationDialog(selectedCount)
            }
        }

        binding.toggleSwitch.setOnCheckedChangeListener(sleepTrackingCheckedChangeListener)

        binding.imageOne.setOnClickListener {
            viewModel.dismissSleepDetectionOffMessage()
        }

        // Opens settings, then clicks imageOne so the sleep-detection-off message is dismissed
        // through the view model as well.
        binding.rowThree.setOnClickListener {
            startActivity(SettingsActivity.createStartIntent(requireContext()))
            binding.imageOne.performClick()
        }

        binding.primaryButton.setOnClickListener {
            ActionDialogFragment.singleButtonDialog(
                title = requireContext().getString(R.string.preferences_dialog_missed_sleep_info_title),
                text = requireContext().getString(R.string.preferences_dialog_missed_sleep_info_description_ios),
                buttonText = requireContext().getString(R.string.preferences_dialog_positive_button_try),
                listener = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + requireContext().packageName)
                    requireContext().startActivity(intent)
                }
            ).show(childFragmentManager, null)
        }

        // All collectors run in the view lifecycle scope, so they stop when the view is destroyed
        // and restart with a new view.
        viewModel.getPagingData()
            .onEach { eventsAdapter.submitData(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        eventsAdapter.loadStateFlow
            .onEach { handleLoadState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.getUiState()
            .onEach { handleSleepDetectionState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.getAdapterState()
            .onEach { handleAdapterState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // receiveAsFlow hands each event to a single collector, so an event is handled once rather
        // than replayed.
        viewModel.getEvents().receiveAsFlow()
            .onEach { handleConfirmationMessage(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // Pulling down while the list is at its top shows the hint banner; scrolling up hides it.
    private fun setupTouchListeners() {
        // One listener object serves both frameTwo and recyclerView, so startY and trackingArmed
        // are shared by them.
        val listener = object : View.OnTouchListener {
            // Measured in event.y units: a press at y=100 shows the banner only once the finger
            // passes y=400.
            val hintThreshold = 300f
            var startY = 0f
            var trackingArmed = false
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startY = event.y
                        // Arming happens only at press time, and only while the first completely visible item is at most 0. A
                        // drag that starts further down never shows the banner.
                        if (listLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                            trackingArmed = true
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (trackingArmed &&
                            event.y > startY + hintThreshold &&
                            listLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0
                        ) {
                            showDetectionOffBanner()
                        }
                        // Any move above the press point hides the banner, whether or not tracking
                        // is armed.
                        if (event.y < startY) {
                            hideHintBanner()
                        }
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        // Disarms at the end of every gesture, so each new press must again start
                        // with the list at its top.
                        trackingArmed = false
                    }

                    else -> Unit
                }
                // Returning false leaves the event unconsumed, so the views keep their own
                // handling such as scrolling.
                return false
            }
        }

        binding.frameTwo.setOnTouchListener(listener)
        binding.recyclerView.setOnTouchListener(listener)
        binding.recyclerView.addOnItemTouchListener(
            TouchScrollListener(listener)
        )
    }

    private fun hideHintBanner() {
        binding.rowFour.visibility = View.GONE
    }

    private fun setupEventsList() {
        listLayoutManager = LinearLayoutManager(requireContext())

        binding.recyclerView.apply {
            layoutManager = listLayoutManager
            adapter = eventsAdapter
        }
        eventsAdapter.actionFlow.receiveAsFlow()
            .onEach { handleAdapterEvent(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        setupTouchListeners()
    }

    private fun handleAdapterEvent(uiEvent: SleepEventAdapter.UiEvent) {
        if (uiEvent is SleepEventAdapter.UiEvent.OnMissedSleepClick) {
            // The calendar is fixed to the GMT+0000 zone and then set from the missed sleep's date
            // before the record screen is opened.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
            cal.time = uiEvent.date
            val intent = DailyRecordActivity.createStartIntent(
                requireContext(),
                cal
            )
            startActivity(intent)
        } else if (uiEvent == SleepEventAdapter.UiEvent.OnNextWeekClicked) {
            viewModel.onNextWeekClicked()
        } else if (uiEvent == SleepEventAdapter.UiEvent.OnPreviousWeekClicked) {
            viewModel.onPreviousWeekClicked()
        } else if (uiEvent is SleepEventAdapter.UiEvent.OnSleepRecordClick) {
            val event = uiEvent.sleepEvent

            // A null sleep event opens the record screen without a client id; otherwise the record
            // is looked up by clientId.
            val intent =
                if (event != null) {
                    DailyRecordActivity.createStartIntent(
                        requireContext(),
                        event.clientId
                    )
                } else {
                    DailyRecordActivity.createStartIntent(requireContext())
                }
            startActivity(intent)
            // The slide animation is applied only on this branch.
            requireActivity().overridePendingTransitionCompat(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            // Every other adapter event sends a support email, filling the template with brand,
            // model, OS release, user email and app version.
            val subject = String.format(
                getString(R.string.preferences_email_sub), MainApplication.appVersion
            )
            val body = String.format(
                getString(R.string.preferences_email_text),
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE,
                SupportEmailHelper.userEmail(),
                MainApplication.appVersion
            )
            SupportEmailHelper.sendSupportEmail(requireActivity(), subject, body)
        }
    }

    /**
     * Period text and navigation flags are set before the sleep records.
     */
    private fun handleAdapterState(state: SleepEventViewModel.AdapterState) {
        eventsAdapter.setPeriod(
            state.periodText,
            state.previousEnabled,
            state.nextEnabled
        )
        eventsAdapter.setSleepEvents(state.startTime, state.sleepRecords)
    }

    private fun handleConfirmationMessage(event: SleepEventViewModel.Event) {
        when (event) {
            is SleepEventViewModel.Event.ShowError -> {
                showToast(event.message)
            }

            is SleepEventViewModel.Event.AllSleepsConfirmed -> {
                binding.secondRow.visibility = View.GONE
                val msg = getString(R.string.storedSleep_successAutoConfirmationMessageText)
                showToast(msg)
            }
        }
    }

    private fun handleLoadState(loadState: CombinedLoadStates) {
        // Content counts as present while refresh is loading or failed, or once the adapter holds
        // two or more items; for example, refresh NotLoading with itemCount 1 hides the list and
        // shows frameTwo.
        val hasContent = loadState.refresh !is LoadState.NotLoading ||
                eventsAdapter.itemCount >= 2
        binding.recyclerView.visibility = if (hasContent) View.VISIBLE else View.GONE
        binding.frameTwo.visibility = if (hasContent) View.GONE else View.VISIBLE
        // frameOne is scheduled while a refresh is loading and otherwise hidden after its minimum
        // display time.
        if (loadState.refresh is LoadState.Loading) {
            binding.frameOne.scheduleForDisplay()
        } else {
            binding.frameOne.hideAfterMinimumDisplayTime()
        }
    }

    private fun handleSleepDetectionState(state: SleepEventViewModel.State) {
        // Updated first because updateSelectionBanner below reads this field.
        selectedCount = state.unconfirmedSleepCount

        val sleepDetectionVisibility = if (state.isShowLayoutSleepDetectionOff) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val isMainDevice = state.isMainDeviceForSleepTracking
        // Set before the hint banner is handled at the end, since showDetectionOffBanner checks
        // rowThree's visibility.
        binding.rowThree.visibility = sleepDetectionVisibility

        updateSleepDetectionToggle(isMainDevice)

        binding.firstRow.visibility = if (state.isBatteryOptimisationBannerVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        updateSelectionBanner()

        if (state.isSleepTrackingOptionVisible) {
            showDetectionOffBanner()
        } else {
            hideHintBanner()
        }
    }

    /**
     * The listener is removed before isChecked is set and put back afterwards, so a state-driven
     * change never calls toggleSleepTrackingDevice.
     */
    private fun updateSleepDetectionToggle(enabled: Boolean) {
        if (enabled) {
            binding.imageTwo.setImageResource(R.drawable.wearables)
            binding.footerText.setText(R.string.preferences_status_text_sleep_tracking_on)
            binding.toggleSwitch.setOnCheckedChangeListener(null)
            binding.toggleSwitch.isChecked = true
            binding.toggleSwitch.setOnCheckedChangeListener(
                sleepTrackingCheckedChangeListener
            )
        } else {
            binding.imageTwo.setImageResource(R.drawable.smart_wearables_gray)
            binding.footerText.setText(R.string.preferences_status_text_sleep_tracking_off)
            binding.toggleSwitch.setOnCheckedChangeListener(null)
            binding.toggleSwitch.isChecked = false
            binding.toggleSwitch.setOnCheckedChangeListener(
                sleepTrackingCheckedChangeListener
            )
        }
    }

    private fun showBulkSleepConfirmationDialog(selectedCount: Int) {
        // The dialog shows the title, the padded count between two spacers, a plural description,
        // then Cancel and OK buttons.
        ActionDialogFragment.build {
            val title = getString(R.string.storedSleep_confirmTitleText)
            setHeader(titleHeader(title))

            addContentItem(emptySpace(R.dimen.confirm_dialog_count_top_spacing))

            // Pads to at least two digits: 5 becomes "05", 12 stays "12".
            val number = String.format(Locale.getDefault(), "%02d", selectedCount)
            addContentItem(highlightItem(number))

            addContentItem(emptySpace(R.dimen.confirm_dialog_count_bottom_spacing))

            // The plural form is picked from selectedCount.
            val description = requireContext().resources.getQuantityString(R.plurals.storedSleep_confirmMessageText, selectedCount)
            addContentItem(textItem(description))

            addButton(
                secondaryButton(
                    text = getString(R.string.cancel),
                    onClickListener = { _ ->
                        Analytics.sendEventToAnalytics(requireContext(), "sleep-event-bulk-confirm-dialog-cancel-pressed")
                    }
                )
            )

            addButton(
                primaryButton(
                    text = getString(R.string.ok),
                    onClickListener = { _ ->
                        Analytics.sendEventToAnalytics(requireContext(), "sleep-event-bulk-confirm-dialog-ok-pressed")
                        viewModel.confirmAllSleeps()
                    }
                )
            )
        }.show(childFragmentManager, null)
    }

    private fun updateSelectionBanner() {
        // Returns early when the fragment has no view, before binding is touched.
        if (view == null) return
        binding.secondRow.visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
        // Requests a new layout after the visibility change.
        requireView().requestLayout()
    }

    private fun showDetectionOffBanner() {
        // The hint banner (rowFour) is shown only while rowThree is not visible, so this method
        // never shows both banners at once.
        if (binding.rowThree.visibility != View.VISIBLE) {
            binding.rowFour.visibility = View.VISIBLE
        }
    }
}
