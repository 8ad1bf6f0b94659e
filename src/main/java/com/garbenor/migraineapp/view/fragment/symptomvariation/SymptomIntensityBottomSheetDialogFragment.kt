/*
 * Shows a bottom sheet where the user picks a symptom intensity on an 11-column grid, adjusts the
 * date and time, and then saves, deletes or skips. The companion launchers put the symptom,
 * relation and intensity ids into arguments, and onViewCreated reads them back and passes them to
 * the view model's initialize. View model state redraws the sheet, while one-shot effects post a
 * ResultType under REQUEST_KEY and dismiss it. User input flows back through setIntensity,
 * setDateTime, onSaveClicked and deleteLog, except skip, which posts SKIPPED directly.
 */
package com.garbenor.migraineapp.view.fragment.symptomvariation

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionDialogFragment
import app.listener.DatePickListener
import app.listener.TimeSetListener
import app.ui.binding.ReminderListBinding
import app.ui2.IntensityAdapter
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.GridSpacingItemDecoration
import com.garbenor.migraineapp.util.extensions.getSerializableCompat
import com.garbenor.migraineapp.util.extensions.sendEventToAnalytics
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.util.ResultType
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel
import services.migraine.Symptom

class SymptomIntensityBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ReminderListBinding
    private val viewModel: SymptomIntensityViewModel by viewModel()
    /**
     * Set from code rather than stored in arguments, so it exists only on this instance; onDismiss
     * calls it after every dismissal, whatever the cause.
     */
    private var onDismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    /**
     * Built with the fragment; a tapped grid position is forwarded unchanged to the view model as
     * the intensity.
     */
    private val adapter = IntensityAdapter { pos ->
        viewModel.setIntensity(pos)
    }

    override fun getTheme(): Int = com.google.android.material.R.style.RoundedBottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background lets the themed sheet shape show instead of a filled
            // rectangle behind it.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReminderListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    override fun onStart() {
        // Forces the sheet fully open once the dialog exists; if the dialog is not a
        // BottomSheetDialog or the sheet view is missing, nothing changes.
        super.onStart()
        (dialog as? BottomSheetDialog)
            ?.findViewById<View>(R.id.design_bottom_sheet)
            ?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet).state =
                    BottomSheetBehavior.STATE_EXPANDED
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The grid and buttons are wired before collection starts, so the first state can fill
        // them; both collectors start before initialize runs.
        setupIntensityView()
        setupActions()
        viewModel.state.onEach(::onStateChanged)
            .launchIn(lifecycleScope)
        // receiveAsFlow delivers each effect to one collector once, so a save or delete result is
        // not replayed.
        viewModel.events.receiveAsFlow()
            .onEach(::onEventReceived)
            .launchIn(lifecycleScope)

        // These keys must match the ones written by show and launchWithDismiss; a missing key
        // yields null.
        val symptom = arguments?.getSerializableCompat("Symptom", Symptom::class.java)
        val relationClientId = arguments?.getString("relationClientId")
        val intensityId = arguments?.getString("IntensityId")
        viewModel.initialize(symptom, relationClientId, intensityId)

        sendEventToAnalytics("symptom_bottom_sheet_viewed")
    }

    private fun setupActions() {
        with(binding) {
            icon.setOnClickListener {
                sendEventToAnalytics("symptom_bottom_sheet_close_button_click")
                dismiss()
            }
            secondaryButton.setOnClickListener {
                sendEventToAnalytics("symptom_bottom_sheet_save_button_click")
                viewModel.onSaveClicked()
            }
            tertiaryButton.setOnClickListener {
                sendEventToAnalytics("symptom_bottom_sheet_delete_button_click")
                showDeleteIntensityDialog()
            }
            // Skip reports its result without involving the view model and closes at once.
            primaryButton.setOnClickListener {
                sendEventToAnalytics("symptom_bottom_sheet_skip_button_click")
                setFragmentResult(
                    REQUEST_KEY,
                    bundleOf(RESULT_TYPE_KEY to ResultType.SKIPPED)
                )
                dismiss()
            }
        }
    }

    /**
     * Every finishing effect posts its result before dismissing, so the listener on REQUEST_KEY
     * sees SAVED or DELETED; errors only show a toast and keep the sheet open.
     */
    private fun onEventReceived(event: SymptomIntensityViewModel.Effect) {
        when (event) {
            is SymptomIntensityViewModel.Effect.ShowError -> showToast(event.message)

            SymptomIntensityViewModel.Effect.SaveFinished -> {
                setFragmentResult(
                    REQUEST_KEY,
                    bundleOf(RESULT_TYPE_KEY to ResultType.SAVED)
                )
                dismiss()
            }

            SymptomIntensityViewModel.Effect.DeleteFinished -> {
                setFragmentResult(
                    REQUEST_KEY,
                    bundleOf(RESULT_TYPE_KEY to ResultType.DELETED)
                )

                dismiss()
            }
        }
    }

    /**
     * Runs on every state emission, so the date and time click listeners are replaced each time
     * and always capture the latest dateTime and bounds.
     */
    private fun onStateChanged(state: SymptomIntensityViewModel.ViewState) {
        with(binding) {
            countText.text = state.title
            titleText.text = DateTimeUtils.formatMonthDay(state.dateTime)
            summaryText.text = DateTimeUtils.formatTime(requireContext(), state.dateTime).lowercase()

            // Edit mode shows delete and hides skip; otherwise the reverse, so exactly one of the
            // two is visible.
            tertiaryButton.visibility = if (state.isEditMode) View.VISIBLE else View.GONE
            primaryButton.visibility = if (!state.isEditMode) View.VISIBLE else View.GONE
            // Save stays disabled until the state carries an intensity.
            secondaryButton.isEnabled = state.hasIntensity

            titleText.setOnClickListener {
                // With no maxDate the picker is capped at the current moment.
                showDatePicker(state.dateTime, state.minDate, state.maxDate ?: System.currentTimeMillis())
            }
            summaryText.setOnClickListener {
                showTimePicker(state.dateTime)
            }
            adapter.setIntensityLevel(state.intensityLevel, notify = false)
        }
    }

    /**
     * The picker starts on the current value; only the positive click changes anything.
     */
    private fun showDatePicker(date: Date, minDate: Long?, maxDate: Long?) {
        sendEventToAnalytics("symptom_bottom_sheet_open_date_picker")
        val calendar = Calendar.getInstance().apply { time = date }
        DialogUtils.showDatePickerDialog(
            requireActivity(),
            getString(app.resources.R.string.confirmButtonLabel),
            getString(app.resources.R.string.cancelButtonLabel),
            false,
            calendar,
            object : DatePickListener {
                override fun onNegativeClick(resultCalendar: Calendar) {}
                // Picking the 5th when the value is the 3rd at 14:37:22 yields the 5th at
                // 14:37:00.000, because hour and minute come from the old calendar and seconds are
                // cleared.
                override fun onPositiveClick(resultCalendar: Calendar) {
                    // Keep the previously selected time of day on the new date
                    resultCalendar.apply {
                        set(Calendar.HOUR_OF_DAY, calendar[Calendar.HOUR_OF_DAY])
                        set(Calendar.MINUTE, calendar[Calendar.MINUTE])
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    viewModel.setDateTime(resultCalendar.time)
                }
            },
            false,
            maxDate = maxDate,
            minDate = minDate
        )
    }

    private fun showTimePicker(date: Date) {
        sendEventToAnalytics("symptom_bottom_sheet_open_time_picker")
        val calendar = Calendar.getInstance().apply { time = date }
        DialogUtils.showTimePickerDialog(
            requireActivity(),
            getString(app.resources.R.string.confirmButtonLabel),
            getString(app.resources.R.string.cancelButtonLabel),
            false,
            calendar,
            object : TimeSetListener {
                override fun onNegativeClick(hourOfDay: Int, minute: Int) {}
                override fun onPositiveClick(hourOfDay: Int, minute: Int) {
                    // Copies the original instant into a new calendar, so the date part is kept;
                    // choosing 09:05 on the 3rd at 14:37:22 gives the 3rd at 09:05:00.000.
                    val cal = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }
                        .apply {
                            set(Calendar.HOUR_OF_DAY, hourOfDay)
                            set(Calendar.MINUTE, minute)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                    viewModel.setDateTime(cal.time)
                }
            }
        )
    }

    /**
     * Lays the scale out as a single row of 11 cells when the adapter has 11 items.
     */
    private fun setupIntensityView() {
        with(binding) {
            recyclerView.adapter = adapter
            val columns = 11
            val context = requireContext()
            // Scrolling is disabled in both directions so a drag over the grid is read as a
            // selection, not as a scroll.
            recyclerView.layoutManager = object : GridLayoutManager(context, columns) {
                override fun canScrollVertically(): Boolean = false
                override fun canScrollHorizontally(): Boolean = false
            }
            recyclerView.addItemDecoration(GridSpacingItemDecoration(context, columns, app.resources.R.dimen.gridSpacing, null, false))
            // Dragging across the scale selects the intensity under the finger
            recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            // Stops the parent, including the bottom sheet's drag handling, from
                            // taking over the gesture while the finger is on the grid.
                            recyclerView.parent.requestDisallowInterceptTouchEvent(true)
                            val child = rv.findChildViewUnder(e.x, e.y)
                            if (child != null) {
                                val pos = rv.getChildAdapterPosition(child)
                                if (pos != RecyclerView.NO_POSITION) {
                                    // Called without notify = false, unlike onStateChanged.
                                    adapter.setIntensityLevel(pos)
                                }
                            }
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // Hands gesture interception back to the parent once the finger lifts
                            // or the gesture is cancelled.
                            recyclerView.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    // Returning false means the listener only observes, so ordinary taps still
                    // reach the items and the adapter's click callback.
                    return false
                }
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {}
            })
        }
    }

    /**
     * Deletion needs confirmation; only the confirm button calls deleteLog, and its DeleteFinished
     * effect later closes the sheet.
     */
    private fun showDeleteIntensityDialog() {
        val dialog = ActionDialogFragment.twoButtonsDialog(
            getString(app.resources.R.string.deleteIntensityTitle),
            getString(app.resources.R.string.deleteIntensityMessage),
            getString(app.resources.R.string.confirmButtonLabel),
            getString(app.resources.R.string.declineButtonLabel),
            rightListener = { viewModel.deleteLog() }
        )
        // Shown in the child manager, so the confirmation belongs to this sheet.
        dialog.show(childFragmentManager, null)
    }

    companion object {
        /**
         * Shared tag for both launchers; it is how an open sheet is found.
         */
        private const val TAG = "SymptomIntensityBottomSheetDialogFragment"
        const val REQUEST_KEY = "SymptomIntensityRequestKey"
        const val RESULT_TYPE_KEY = "SymptomIntensityResultTypeKey"

        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            symptom: Symptom,
            relationClientId: String,
            intensityId: String?
        ) {
            // Returns early if a sheet with this tag is already attached, so repeated taps do not
            // stack sheets.
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            val fragment = SymptomIntensityBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    "Symptom" to symptom,
                    "IntensityId" to intensityId,
                    "relationClientId" to relationClientId
                )
            }
            fragment.show(fragmentManager, TAG)
        }

        /**
         * Same as show but accepts nullable arguments and attaches a dismiss callback.
         */
        fun launchWithDismiss(
            fragmentManager: FragmentManager,
            symptom: Symptom?,
            relationClientId: String?,
            intensityId: String?,
            onDismiss: () -> Unit
        ) {
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            val fragment = SymptomIntensityBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    "Symptom" to symptom,
                    "IntensityId" to intensityId,
                    "relationClientId" to relationClientId
                )
                // The listener is set before show, so even an immediate dismissal invokes it; it
                // is not restored if the system recreates the fragment.
                setOnDismissListener(onDismiss)
            }
            fragment.show(fragmentManager, TAG)
        }
    }
}
