/*
 * Shows a bottom sheet form for recording or editing how well a pain relief action worked, with a
 * date and time, an efficacy rating and an optional timer. The companion's show helpers put the
 * action, entry id, relation id and optional efficacy into the fragment arguments. onViewCreated
 * subscribes to the view model's state flow and event channel, then hands those arguments to
 * initializeEntry. Each state emission sets the form's views again and rebinds the click listeners
 * that read from state, while taps, picker results, save, delete and timer actions go back into
 * the view model. One-shot events end in a toast, or in a fragment result under
 * REQUEST_KEY_RELIEF_ENTRY followed by dismiss; skip sends its result directly.
 */
package com.garbenor.migraineapp.view.fragment.reliefdetails

import app.ui2.ReliefScaleAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.util.ResultType
import app.ui.binding.EntryFormBinding
import app.dialog.ActionDialogFragment
import app.listener.DatePickListener
import app.listener.TimeSetListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.PainReliefAction
import services.migraine.ReliefScale
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import java.util.Calendar
import java.util.Date

class ReliefEntryBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private val viewModel: ReliefEntryViewModel by viewModel()
    /**
     * Held only on this instance and not in the arguments, so a fragment the system recreates
     * starts with null here and onDismiss then calls nothing.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * Assigned in onCreateView; any access before that throws, so the setup in onViewCreated
     * depends on that order.
     */
    private lateinit var binding: EntryFormBinding
    /**
     * Root for the delayed transition in onStateChanged; when the lookup finds nothing it stays
     * null and visibility changes happen without animation.
     */
    private var coordinatorLayout: CoordinatorLayout? = null

    /**
     * Built with the fragment, but the lambda reaches the lazy view model only when a rating is
     * tapped, so the view model is not resolved this early.
     */
    private val efficacyAdapter: ReliefScaleAdapter =
            ReliefScaleAdapter { viewModel.setEfficacy(it) }

    override fun getTheme() = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window lets only the sheet's own themed background show around the form.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return EntryFormBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    /**
     * Runs after the base dismissal, whether the sheet was closed by a button, by an event or by
     * the user swiping it away.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog
        val bottomSheet =
                dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Forced on every start so the form opens fully instead of at the collapsed peek
            // height; if the dialog is not a BottomSheetDialog or the sheet view is missing,
            // nothing changes.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        coordinatorLayout = dialog?.findViewById(com.google.android.material.R.id.coordinator)
        setupRecyclerView()
        setupActions()
        // Both collectors run in the fragment's lifecycleScope, not the view's. receiveAsFlow
        // hands each event to only one collector, and only once.
        viewModel.stateFlow.onEach(::onStateChanged).launchIn(lifecycleScope)
        viewModel.events.receiveAsFlow().onEach(::onEventReceived).launchIn(lifecycleScope)

        // With no arguments every value here is null. showWithDismissCallback never stores an
        // efficacy, so it arrives as null on that path.
        val action =
                arguments?.getSerializableCompat(
                        KEY_RELIEF_ACTION,
                        PainReliefAction::class.java
                )
        val relationId = arguments?.getString(KEY_RELATION_CLIENT_ID_ARG)
        val entryId = arguments?.getString(KEY_ENTRY_ID)
        val efficacy =
                arguments?.getSerializableCompat(KEY_EFFICACY, ReliefScale::class.java)
        viewModel.initializeEntry(action, relationId, entryId, efficacy)
        sendEventToAnalytics("relief_bottom_sheet_viewed")
    }

    /**
     * All views are set again on every emission. The date and time listeners are replaced each
     * time, so they capture this state's dateTime and limits.
     */
    private fun onStateChanged(state: ReliefEntryViewModel.State) {
        binding.problemsValue.text = state.title
        binding.dateValue.text = DateTimeUtils.formatMonthDay(state.dateTime)
        binding.trafficValue.text = DateTimeUtils.formatTime(requireContext(), state.dateTime).lowercase()

        efficacyAdapter.setEfficacy(state.efficacy, false)

        binding.checkBoxTwo.visibility =
                if (state.isSetTimerVisible) View.VISIBLE else View.GONE

        binding.buttonOne.isVisible = state.isEditMode
        binding.buttonThree.isVisible = !state.isEditMode

        // With no maxDate in state, the current moment becomes the upper bound, so dates after now
        // cannot be picked.
        binding.dateValue.setOnClickListener {
            showDatePicker(
                current = state.dateTime,
                minDate = state.minDate,
                maxDate = state.maxDate ?: System.currentTimeMillis()
            )
        }
        binding.trafficValue.setOnClickListener { showTimePicker(state.dateTime) }

        binding.formOverlay.isVisible = state.isTimerActive
        // The timer view counts from base on the elapsedRealtime clock. Subtracting the wall-clock
        // time since dateTime makes it start at the elapsed time: if dateTime was 90 s ago, base
        // is now minus 90000 ms and it shows 01:30.
        if (state.isTimerActive) {
            binding.timerValue.base =
                    SystemClock.elapsedRealtime() -
                            (System.currentTimeMillis() - state.dateTime.time)
            binding.timerValue.start()
        } else {
            binding.timerValue.stop()
        }

        binding.checkBoxOne.isChecked = state.isTimeNotRemembered
        // Must run before the visibility changes below so that hiding or showing the caption, time
        // and date is animated.
        coordinatorLayout?.let { TransitionManager.beginDelayedTransition(it) }

        binding.caption.isVisible = !state.isTimeNotRemembered
        binding.trafficValue.isVisible = !state.isTimeNotRemembered
        binding.dateValue.isVisible = !state.isTimeNotRemembered
    }

    private fun setupActions() {
        binding.badgeIcon.setOnClickListener {
            sendEventToAnalytics("relief_bottom_sheet_close_button_click")
            dismiss()
        }
        binding.buttonTwo.setOnClickListener {
            sendEventToAnalytics("relief_bottom_sheet_save_button_click")
            // Passes whether the timer checkbox is ticked; that box is shown only while
            // state.isSetTimerVisible.
            viewModel.onSaveClicked(binding.checkBoxTwo.isChecked)
        }
        binding.buttonOne.setOnClickListener {
            sendEventToAnalytics("relief_bottom_sheet_delete_button_click")
            showDeleteEntryDialog()
        }
        binding.submissionSummary.setOnClickListener { showStopTimerDialog() }
        binding.buttonThree.setOnClickListener {
            sendEventToAnalytics("relief_bottom_sheet_skip_button_click")
            // Skip reports the currently selected efficacy with SKIPPED without waiting for the
            // view model.
            setFragmentResult(
                    REQUEST_KEY_RELIEF_ENTRY,
                    bundleOf(
                            KEY_EFFICACY to viewModel.currentEfficacy(),
                            KEY_RESULT_TYPE to ResultType.SKIPPED
                    )
            )
            dismiss()
        }
        // Only forwards the click; the box's checked state is then overwritten from
        // isTimeNotRemembered on the next render.
        binding.checkBoxOne.setOnClickListener { viewModel.toggleTimer() }
    }

    private fun setupRecyclerView() {
        with(binding.recyclerView) {
            adapter = efficacyAdapter
            layoutManager =
                    GridLayoutManager(requireContext(), 4)
        }
    }

    /**
     * Keeps the hour and minute from current and zeroes seconds and milliseconds: with current at
     * 14:35:20 and 3 March picked, the view model receives 3 March 14:35:00.000.
     */
    private fun showDatePicker(current: Date, minDate: Long?, maxDate: Long?) {
        sendEventToAnalytics("relief_bottom_sheet_open_date_picker")
        val cal = Calendar.getInstance().apply { time = current }
        DialogUtils.showDatePickerDialog(
                requireActivity(),
                getString(R.string.dialog_YES),
                getString(R.string.dialog_NO),
                false,
                cal,
                object : DatePickListener {
                    override fun onPositiveClick(resultCal: Calendar) {
                        resultCal.apply {
                            set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY))
                            set(Calendar.MINUTE, cal.get(Calendar.MINUTE))
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                        viewModel.setDateTime(resultCal.time)
                    }
                    // Cancelling leaves state unchanged.
                    override fun onNegativeClick(resultCal: Calendar) = Unit
                },
                false,
                false,
                maxDate,
                minDate
        )
    }

    /**
     * Confirming only asks the view model to delete; the sheet closes when a Close event arrives
     * in onEventReceived.
     */
    private fun showDeleteEntryDialog() {
        ActionDialogFragment
                .twoButtonsDialog(
                        getString(R.string.are_you_sure),
                        getString(R.string.once_delete_cannot_be_recovered),
                        getString(R.string.dialog_YES),
                        getString(R.string.delete_entry_negative_button),
                        null,
                        View.OnClickListener { viewModel.deleteLog() }
                )
                .show(childFragmentManager, null)
    }

    private fun showStopTimerDialog() {
        ActionDialogFragment
                .twoButtonsDialog(
                        getString(R.string.relief_stop_medication_timer),
                        getString(R.string.relief_stop_medication_timer_message),
                        getString(R.string.dialog_YES),
                        getString(R.string.stop_timer_negative_button),
                        null,
                        View.OnClickListener { viewModel.stopTimer() }
                )
                .show(childFragmentManager, null)
    }

    /**
     * Keeps the date from current and replaces the hour and minute: with current at 3 March
     * 14:35:20 and 09:05 picked, the result is 3 March 09:05:00.000.
     */
    private fun showTimePicker(current: Date) {
        sendEventToAnalytics("relief_bottom_sheet_open_time_picker")
        val cal = Calendar.getInstance().apply { time = current }
        DialogUtils.showTimePickerDialog(
                requireActivity(),
                getString(R.string.dialog_YES),
                getString(R.string.dialog_NO),
                false,
                cal,
                object : TimeSetListener {
                    override fun onPositiveClick(hourOfDay: Int, minute: Int) {
                        val normalizedTime =
                                Calendar.getInstance().apply {
                                    timeInMillis = cal.timeInMillis
                                    set(Calendar.HOUR_OF_DAY, hourOfDay)
                                    set(Calendar.MINUTE, minute)
                                    set(Calendar.SECOND, 0)
                                    set(Calendar.MILLISECOND, 0)
                                }
                        viewModel.setDateTime(normalizedTime.time)
                    }
                    override fun onNegativeClick(hourOfDay: Int, minute: Int) = Unit
                }
        )
    }

    /**
     * Saved reports efficacy with SAVED and Close reports DELETED without an efficacy. Both then
     * dismiss, which also runs any dismiss callback.
     */
    private fun onEventReceived(event: ReliefEntryViewModel.ViewEvent) {
        when (event) {
            is ReliefEntryViewModel.ViewEvent.ShowError ->
                    showToast(event.message)
            is ReliefEntryViewModel.ViewEvent.Saved -> {
                setFragmentResult(
                        REQUEST_KEY_RELIEF_ENTRY,
                        bundleOf(
                                KEY_EFFICACY to viewModel.currentEfficacy(),
                                KEY_RESULT_TYPE to ResultType.SAVED
                        )
                )
                dismiss()
            }
            is ReliefEntryViewModel.ViewEvent.Close -> {
                setFragmentResult(
                        REQUEST_KEY_RELIEF_ENTRY,
                        bundleOf(KEY_RESULT_TYPE to ResultType.DELETED)
                )
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Used as the fragment tag. Both show helpers return early while a fragment with this tag
         * is present, so a second sheet is never stacked.
         */
        private const val TAG = "ReliefEntryBottomSheetDialogFragment"

        const val REQUEST_KEY_RELIEF_ENTRY = "ReliefEntryRequestKey"
        const val KEY_RESULT_TYPE = "ReliefEntryResultTypeKey"
        const val KEY_EFFICACY = "EfficacyKey"
        const val KEY_RELIEF_ACTION = "ReliefAction"
        const val KEY_ENTRY_ID = "EntryId"
        const val KEY_RELATION_CLIENT_ID_ARG = "relationClientId"

        /**
         * JvmStatic lets Java callers use it without the Companion qualifier. A non-null
         * efficacyKey is passed on to initializeEntry when the view is created; a null entryId is
         * stored as null in the bundle.
         */
        @JvmStatic
        fun show(
                fragmentManager: FragmentManager,
                reliefAction: PainReliefAction,
                relationClientId: String,
                entryId: String?,
                efficacyKey: ReliefScale? = null
        ) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            val fragment = ReliefEntryBottomSheetDialogFragment()
            fragment.arguments =
                    bundleOf(
                            KEY_RELIEF_ACTION to reliefAction,
                            KEY_ENTRY_ID to entryId,
                            KEY_EFFICACY to efficacyKey,
                            KEY_RELATION_CLIENT_ID_ARG to relationClientId
                    )
            fragment.show(fragmentManager, TAG)
        }

        /**
         * Unlike show, action and relationClientId may be null and no efficacy is stored. The
         * callback is set before show so it is in place by the time any dismissal can happen.
         */
        fun showWithDismissCallback(
                fragmentManager: FragmentManager,
                action: PainReliefAction?,
                relationClientId: String?,
                entryId: String?,
                callback: () -> Unit
        ) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            val fragment = ReliefEntryBottomSheetDialogFragment()
            fragment.arguments =
                    bundleOf(
                            KEY_RELIEF_ACTION to action,
                            KEY_ENTRY_ID to entryId,
                            KEY_RELATION_CLIENT_ID_ARG to relationClientId
                    )
            fragment.setOnDismissCallback(callback)
            fragment.show(fragmentManager, TAG)
        }
    }

    /**
     * Replaces any earlier callback; passing null removes it.
     */
    fun setOnDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }
}
