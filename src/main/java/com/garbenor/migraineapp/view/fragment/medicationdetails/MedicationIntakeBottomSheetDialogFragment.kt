/*
 * A bottom sheet for recording or editing one medication intake: quantity, a relief-scale choice,
 * date and time, and a running timer. The companion `show` functions pack the inputs into the
 * fragment arguments. `onViewCreated` reads them back and hands them to
 * `MedicationIntakeViewModel.init`, after it has started collecting the view model's state and
 * event flows. Clicks are forwarded to the view model, and each emitted State rebinds every view
 * through `onStateChanged`. ViewEvents post a fragment result under `REQUEST_KEY` and dismiss the
 * sheet, or show an error toast.
 */
package com.garbenor.migraineapp.view.fragment.medicationdetails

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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionManager
import app.dialog.ActionDialogFragment
import app.listener.DatePickListener
import app.listener.TimeSetListener
import app.ui.binding.RecordingPanelBinding
import app.ui2.ReliefScaleAdapter
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.extensions.getDoubleOrNull
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.util.extensions.toPrettyString
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.Medication
import services.migraine.ReliefScale
import java.util.Calendar
import java.util.Date

class MedicationIntakeBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in `onCreateView`; any access before that throws, so everything that touches views
     * runs from `onViewCreated` onward.
     */
    private lateinit var binding: RecordingPanelBinding
    /**
     * Looked up from the dialog in `onViewCreated` and used only as the root for delayed
     * transitions; if no view with that id exists, visibility changes simply happen without
     * animation.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Set only through `setOnDismissListener`, which `showWithDismissListener` calls before
     * showing.
     */
    private var onDismissCallback: (() -> Unit)? = null

    private val viewModel by viewModel<MedicationIntakeViewModel>()

    /**
     * The lambda reads the lazily created view model only when a scale is tapped. The chosen value
     * comes back through the next State, which `onStateChanged` passes to `setEfficacy`.
     */
    private val efficacyAdapter = ReliefScaleAdapter { scale ->
        viewModel.setEfficacy(scale)
    }

    override fun getTheme(): Int {
        return app.resources.R.style.CustomBottomSheetStyle
    }

    /**
     * If the dialog has no window yet, the safe call skips the background change and the dialog is
     * returned as is.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RecordingPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs on every dismissal, including the close icon and the Close and Saved events, and only
     * after the superclass has finished its own dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    fun setOnDismissListener(listener: () -> Unit) {
        this.onDismissCallback = listener
    }

    /**
     * Forces the sheet fully open each time the fragment starts, including on return from the
     * background. `R` here is the Material library's R, which supplies the `design_bottom_sheet`
     * id.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog as? BottomSheetDialog
        val bottomSheet = bottomSheetDialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Searched on the dialog rather than on `view`, because the coordinator belongs to the
        // dialog's layout, not to the inflated content.
        coordinatorLayout = dialog?.findViewById<CoordinatorLayout>(R.id.coordinator)

        setupRecyclerView()
        setupActions()

        // Both collectors are launched before `init`, so anything `init` publishes arrives through
        // them. They run in the fragment's `lifecycleScope`, which lasts until the fragment itself
        // is destroyed, not just its view.
        viewModel.getState().onEach { state ->
            onStateChanged(state)
        }.launchIn(lifecycleScope)

        // The events come from a channel, so `receiveAsFlow` hands each event to a single
        // collector, once.
        viewModel.getEvents().receiveAsFlow().onEach { event ->
            onEventReceived(event)
        }.launchIn(lifecycleScope)

        // Extract arguments and initialize ViewModel
        val medication = arguments?.getSerializableCompat(
            KEY_MEDICATION,
            Medication::class.java,
        )

        val relationClientId = arguments?.getString(KEY_RELATION_CLIENT_ID)

        val intakeId = arguments?.getString(KEY_INTAKE_ID)

        // Absent when the launcher supplied no quantity; `showWithDismissListener` never supplies
        // one, so this is null there.
        val initialQuantity = arguments?.getDoubleOrNull(
            KEY_QUANTITY,
        )

        // Null when no efficacy was passed, as with `showWithDismissListener`.
        val initialEfficacy = arguments?.getSerializableCompat(
            KEY_EFFICACY,
            ReliefScale::class.java,
        )

        viewModel.init(
            medication,
            relationClientId,
            intakeId,
            initialQuantity,
            initialEfficacy,
        )

        sendEventToAnalytics("medication_bottom_sheet_viewed")
    }

    /**
     * Rebuilds every view from one State. The click listeners are replaced on each call, so the
     * pickers always open on the latest `dateTime`.
     */
    private fun onStateChanged(state: MedicationIntakeViewModel.State) {
        binding.statusText.text = state.title
        binding.labelFive.text = state.quantity.toPrettyString()
        binding.labelOne.text = DateTimeUtils.formatMonthDay(state.dateTime)
        binding.labelTwo.text = DateTimeUtils.formatTime(requireContext(), state.dateTime).lowercase()
        efficacyAdapter.setEfficacy(state.efficacy, false)

        binding.checkTwo.visibility = if (state.isSetTimerVisible) View.VISIBLE else View.GONE

        binding.buttonPrimary.visibility =
            if (state.isEditMode) View.VISIBLE else View.GONE

        binding.labelOne.setOnClickListener {
            // A null `maxDate` falls back to the current time, so the date picker cannot go past
            // now.
            showDatePicker(state.dateTime, state.minDate, state.maxDate ?: System.currentTimeMillis())
        }

        binding.labelTwo.setOnClickListener {
            showTimePicker(state.dateTime)
        }

        binding.frameOne.visibility = if (state.isTimerActive) View.VISIBLE else View.GONE
        if (state.isTimerActive) {
            // Converts the wall-clock time elapsed since the intake into a chronometer base. For
            // example, if `dateTime` was 90 000 ms ago, the base becomes `elapsedRealtime() -
            // 90000` and the chronometer shows 01:30 and keeps counting.
            val diff = System.currentTimeMillis() - state.dateTime.time
            binding.chronometer.base = SystemClock.elapsedRealtime() - diff
            binding.chronometer.start()
        } else {
            binding.chronometer.stop()
        }

        // Overwrites the checkbox's own toggle with the value the view model settled on after
        // `toggleTimer`.
        binding.checkOne.isChecked = state.isTimeNotRemembered
        // Must be called before the three visibility changes below so they animate together.
        coordinatorLayout?.let { TransitionManager.beginDelayedTransition(it) }
        binding.labelThree.visibility = if (state.isTimeNotRemembered) View.GONE else View.VISIBLE
        binding.labelTwo.visibility = if (state.isTimeNotRemembered) View.GONE else View.VISIBLE
        binding.labelOne.visibility = if (state.isTimeNotRemembered) View.GONE else View.VISIBLE
    }

    /**
     * Close posts an empty bundle and Saved posts the current quantity and efficacy under the same
     * request key, so a listener tells them apart by the bundle contents. The result is set before
     * `dismiss()`.
     */
    private fun onEventReceived(event: MedicationIntakeViewModel.ViewEvent) {
        when (event) {
            MedicationIntakeViewModel.ViewEvent.Close -> {
                setFragmentResult(REQUEST_KEY, bundleOf())
                dismiss()
            }
            MedicationIntakeViewModel.ViewEvent.Saved -> {
                val resultBundle = bundleOf(
                    KEY_QUANTITY to viewModel.getQuantity(),
                    KEY_EFFICACY to viewModel.getEfficacy(),
                )
                setFragmentResult(REQUEST_KEY, resultBundle)
                dismiss()
            }

            is MedicationIntakeViewModel.ViewEvent.ShowError -> {
                showToast(event.message)
            }
        }
    }

    private fun setupActions() {
        binding.iconImage.setOnClickListener {
            // Dismisses without setting a fragment result; only `onDismissCallback`, if set,
            // learns of it.
            sendEventToAnalytics("medication_bottom_sheet_close_button_click")
            dismiss()
        }

        binding.imageTwo.setOnClickListener {
            viewModel.increaseQuantity()
        }

        binding.imageOne.setOnClickListener {
            viewModel.decreaseQuantity()
        }

        binding.buttonSecondary.setOnClickListener {
            sendEventToAnalytics("medication_bottom_sheet_save_button_click")
            // Passes the current check state of `checkTwo`, which `onStateChanged` shows only
            // while `isSetTimerVisible` holds.
            viewModel.onSaveButtonClicked(binding.checkTwo.isChecked)
        }

        binding.buttonPrimary.setOnClickListener {
            sendEventToAnalytics("medication_bottom_sheet_delete_button_click")
            showDeleteIntakeDialog()
        }

        binding.titleText.setOnClickListener {
            showStopTimerDialog()
        }

        binding.checkOne.setOnClickListener {
            viewModel.toggleTimer()
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerList.apply {
            adapter = efficacyAdapter
            // Four relief-scale items per row.
            layoutManager = GridLayoutManager(requireContext(), 4)
        }
    }

    /**
     * Keeps the date of `currentDateTime`, replaces hour and minute with the picked values, and
     * zeroes seconds and milliseconds. For example, a current time of 09:37:22 with 18:05 picked
     * gives 18:05:00.000 on the same day. Cancelling leaves the time unchanged.
     */
    private fun showTimePicker(currentDateTime: Date) {
        sendEventToAnalytics("medication_bottom_sheet_open_time_picker")
        val instance = Calendar.getInstance().apply {
            time = currentDateTime
        }
        DialogUtils.showTimePickerDialog(
            requireActivity(),
            getString(app.resources.R.string.dialog_cancel_button),
            getString(app.resources.R.string.dialog_ok_button),
            false,
            instance,
            object : TimeSetListener {
                override fun onPositiveClick(hour: Int, minute: Int) {
                    val cal = Calendar.getInstance().apply {
                        // Copies from `instance` instead of reusing it, so the calendar shown by
                        // the picker is not mutated.
                        timeInMillis = instance.timeInMillis
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    viewModel.setDateTime(cal.time)
                }

                override fun onNegativeClick(hour: Int, minute: Int) {
                }
            },
        )
    }

    /**
     * The picked day gets the hour and minute of `currentDateTime`, with seconds and milliseconds
     * zeroed. `minDate` and `maxDate` are epoch milliseconds handed to the picker as bounds.
     * Cancelling changes nothing.
     */
    private fun showDatePicker(currentDateTime: Date, minDate: Long?, maxDate: Long?) {
        sendEventToAnalytics("medication_bottom_sheet_open_date_picker")
        val instance = Calendar.getInstance().apply {
            time = currentDateTime
        }
        DialogUtils.showDatePickerDialog(
            requireActivity(),
            getString(app.resources.R.string.dialog_cancel_button),
            getString(app.resources.R.string.dialog_ok_button),
            false,
            instance,
            object : DatePickListener {
                override fun onPositiveClick(resultCal: Calendar) {
                    resultCal.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY))
                    resultCal.set(Calendar.MINUTE, instance.get(Calendar.MINUTE))
                    resultCal.set(Calendar.SECOND, 0)
                    resultCal.set(Calendar.MILLISECOND, 0)
                    viewModel.setDateTime(resultCal.time)
                }

                override fun onNegativeClick(resultCal: Calendar) {
                }
            },
            false,
            maxDate = maxDate,
            minDate = minDate,
        )
    }

    /**
     * Deletion happens only on the dialog's delete button. The dialog is attached to
     * `childFragmentManager`, so it belongs to this sheet.
     */
    private fun showDeleteIntakeDialog() {
        ActionDialogFragment.twoButtonsDialog(
            getString(app.resources.R.string.med_delete_dialog_title),
            getString(app.resources.R.string.med_delete_dialog_message),
            getString(app.resources.R.string.dialog_cancel_button),
            getString(app.resources.R.string.dialog_delete_button),
        ) {
            viewModel.deleteLog()
        }.show(childFragmentManager, null)
    }

    /**
     * Asks for confirmation before `stopTimer`, using the same two-button dialog pattern as
     * deletion.
     */
    private fun showStopTimerDialog() {
        ActionDialogFragment.twoButtonsDialog(
            getString(app.resources.R.string.dialog_stop_timer_title),
            getString(app.resources.R.string.dialog_stop_timer_message),
            getString(app.resources.R.string.dialog_cancel_button),
            getString(app.resources.R.string.dialog_stop_timer_button),
        ) {
            viewModel.stopTimer()
        }.show(childFragmentManager, null)
    }

    companion object {
        /**
         * Also the tag used to detect an already-shown sheet.
         */
        const val TAG = "MedicationIntakeBottomSheetDialogFragment"
        const val REQUEST_KEY = "MedicationIntakeRequestKey"
        const val KEY_QUANTITY = "QuantityKey"
        const val KEY_EFFICACY = "EfficacyKey"
        const val KEY_MEDICATION = "Medication"
        const val KEY_RELATION_CLIENT_ID = "relationClientId"
        const val KEY_INTAKE_ID = "IntakeId"

        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            medication: Medication,
            relationClientId: String,
            intakeId: String?,
            initialQuantity: Double? = null,
            initialEfficacy: ReliefScale? = null,
        ) {
            // Returns without showing anything when a sheet with this tag is already attached, so
            // repeated taps cannot stack duplicate sheets.
            if (fragmentManager.findFragmentByTag(TAG) != null) return

            val fragment = MedicationIntakeBottomSheetDialogFragment()
            fragment.arguments = bundleOf(
                KEY_MEDICATION to medication,
                KEY_INTAKE_ID to intakeId,
                KEY_EFFICACY to initialEfficacy,
                KEY_RELATION_CLIENT_ID to relationClientId,
            )
            // Added only when non-null, so `getDoubleOrNull` can read absence as null. A null
            // efficacy, by contrast, is stored as a null entry.
            initialQuantity?.let {
                fragment.arguments?.putDouble(KEY_QUANTITY, it)
            }
            fragment.show(fragmentManager, TAG)
        }

        /**
         * Accepts a nullable medication and client id and never passes quantity or efficacy. The
         * listener is kept in a field, not in the arguments, so a fragment re-created by the
         * system starts with no dismiss callback.
         */
        fun showWithDismissListener(
            fragmentManager: FragmentManager,
            medication: Medication?,
            relationClientId: String?,
            intakeId: String?,
            onDismiss: () -> Unit,
        ) {
            if (fragmentManager.findFragmentByTag(TAG) != null) return

            val fragment = MedicationIntakeBottomSheetDialogFragment()
            fragment.arguments = bundleOf(
                KEY_MEDICATION to medication,
                KEY_INTAKE_ID to intakeId,
                KEY_RELATION_CLIENT_ID to relationClientId,
            )
            fragment.setOnDismissListener(onDismiss)
            fragment.show(fragmentManager, TAG)
        }
    }
}
