/*
 * Shows a bottom sheet where the user picks a pain intensity level, date and time, then saves,
 * deletes or skips the entry. The companion's show builds the arguments, and onViewCreated passes
 * them to PainIntensityViewModel.init after it has started collecting the view model's state and
 * effects. Each state redraws the texts, buttons and selected level. Saved, deleted and skipped
 * outcomes go back to the caller as a fragment result under "PainIntensityRequestKey" before the
 * sheet dismisses itself. The close icon dismisses without any result.
 */
package com.garbenor.migraineapp.view.fragment.painintensity

import app.ui2.IntensityAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.toDrawable
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.GridSpacingItemDecoration
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.view.util.ResultType
import app.ui.binding.ReminderListBinding
import app.dialog.ActionDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import app.listener.DatePickListener
import app.listener.TimeSetListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.google.android.material.R
import java.util.Calendar
import java.util.Date

internal class PainIntensityBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            uId: String?,
            intensityId: String? = null,
            intensityLevel: Int? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            val tag = "PainIntensityBottomSheetDialogFragment"
            // A sheet already added under this tag makes the call a no-op, so repeated taps cannot
            // stack two sheets.
            if (fragmentManager.findFragmentByTag(tag) != null) return
            PainIntensityBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    "IntensityId" to intensityId,
                    "relationClientId" to uId,
                    "IntensityLevel" to intensityLevel
                )
                // The callback is held only in a field of this instance and is not put in the
                // arguments, so an instance the fragment manager recreates from saved state has no
                // callback.
                setOnDismissCallback(onDismiss)
            }.show(
                fragmentManager,
                tag
            )
        }
    }

    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    private val viewModel by viewModel<PainIntensityViewModel>()
    private lateinit var binding: ReminderListBinding


    /**
     * The adapter is built with a callback that forwards a level to the view model, so the view
     * model, not the adapter, holds the level that gets saved.
     */
    private val adapter: IntensityAdapter = IntensityAdapter {
        viewModel.setIntensityLevel(it)
    }

    override fun getTheme(): Int = R.style.ThemeOverlay_Neuro_BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background leaves the sheet's own themed shape as the only
            // visible background.
            window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReminderListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal, for any way the sheet closes: close icon, skip, save,
        // delete or a touch outside.
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Open the sheet fully expanded
        val sheet = (dialog as? BottomSheetDialog)?.findViewById<View>(MaterialR.id.design_bottom_sheet)
        sheet?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupIntensityView()
        setupActions()

        // Both collectors start before init, so the state and effects that init produces are not
        // missed.
        viewModel.state
            .onEach(::onStateChanged)
            .launchIn(lifecycleScope)

        viewModel.effect
            .receiveAsFlow()
            .onEach(::onEventReceived)
            .launchIn(lifecycleScope)

        val relationClientId = arguments?.getString("relationClientId")
        val initialLogId = arguments?.getString("IntensityId")
        // When no level was passed, the bundle holds null under this key and getInt returns the
        // default -1. The result is null only when the fragment has no arguments at all.
        val initialIntensityLevel = arguments?.getInt("IntensityLevel", -1)
        viewModel.init(relationClientId, initialLogId, initialIntensityLevel)
    }

    private fun onEventReceived(effect: PainIntensityViewModel.ViewEffect) {
        when (effect) {
            is PainIntensityViewModel.ViewEffect.ShowError ->
                showToast(effect.message)
            PainIntensityViewModel.ViewEffect.LogSaved -> {
                setFragmentResult(
                    "PainIntensityRequestKey",
                    bundleOf(
                        "PainIntensityResultTypeKey" to ResultType.SAVED,
                    )
                )
                dismiss()
            }
            PainIntensityViewModel.ViewEffect.LogDeleted -> {
                setFragmentResult(
                    "PainIntensityRequestKey",
                    bundleOf(
                        "PainIntensityResultTypeKey" to ResultType.DELETED,
                    )
                )
                dismiss()
            }
        }
    }

    private fun onStateChanged(state: PainIntensityViewModel.State) {
        binding.countText.text = state.title // intensity title
        binding.titleText.text = DateTimeUtils.formatMonthDay(state.dateTime) // date
        // The listener is set again on every state so that the picker opens at the latest dateTime
        // and limits. With no maxDate, the current time is the upper bound, which blocks future
        // days.
        binding.titleText.setOnClickListener {
            showDatePicker(state.dateTime, state.minDate, state.maxDate ?: System.currentTimeMillis())
        }
        binding.summaryText.text = DateTimeUtils.formatTime(requireContext(), state.dateTime).lowercase() // time
        binding.summaryText.setOnClickListener {
            showTimePicker(state.dateTime)
        }
        binding.tertiaryButton.isVisible = state.isEditMode // Delete button
        // Skip is offered only for a new entry. In edit mode, Delete shows and Skip hides, so the
        // two buttons are never visible together.
        binding.primaryButton.isVisible = !state.isEditMode && state.isSkipAvailable // Skip button

        binding.secondaryButton.isEnabled =
            state.hasIntensityLevel // Save button - enabled state

        // The separator follows whichever of Skip or Delete is visible. For example, a new entry
        // without skip available has neither, so the separator hides.
        binding.separator.isVisible =
            binding.primaryButton.isVisible || binding.tertiaryButton.isVisible

        adapter.setIntensityLevel(state.intensityLevel, false)
    }

    private fun setupActions() {
        binding.icon.setOnClickListener { dismiss() }
        binding.secondaryButton.setOnClickListener { viewModel.onSaveButtonClicked() }
        binding.tertiaryButton.setOnClickListener { showDeleteIntensityDialog() }
        binding.primaryButton.setOnClickListener {
            setFragmentResult(
                "PainIntensityRequestKey",
                bundleOf(
                    "PainIntensityResultTypeKey" to ResultType.SKIPPED,
                )
            )
            dismiss()
        }
    }

    private fun setupIntensityView() {
        binding.recyclerView.adapter = adapter

        // Eleven spans place up to eleven level cells side by side in one row. With scrolling
        // switched off, a drag over the row is free for the touch listener below.
        binding.recyclerView.layoutManager = object : GridLayoutManager(requireContext(), 11) {
            override fun canScrollVertically(): Boolean = false
            override fun canScrollHorizontally(): Boolean = false
        }

        val spacing = GridSpacingItemDecoration(
            context = requireContext(),
            spanCount = 11,
            horizontalSpacingRes = R.dimen.dimen_12,
            verticalSpacingRes = null,
            includeEdge = false
        )

        binding.recyclerView.addItemDecoration(spacing)

        // Dragging across the scale selects the level under the finger
        binding.recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        // Stops the parent, such as the bottom sheet, from taking over the
                        // gesture, so a sideways or vertical drag keeps selecting levels instead
                        // of moving the sheet. The flag is cleared again on ACTION_UP or
                        // ACTION_CANCEL.
                        binding.recyclerView.parent.requestDisallowInterceptTouchEvent(true)
                        val child = rv.findChildViewUnder(e.x, e.y)
                        child?.let {
                            val position =
                                rv.getChildAdapterPosition(
                                    it
                                )
                            // The adapter position is used as the level itself, so the fourth cell
                            // from the left selects level 3. Touches in the spacing between cells
                            // find no child and change nothing.
                            if (position != RecyclerView.NO_POSITION) {
                                adapter.setIntensityLevel(position)
                            }
                        }
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        binding.recyclerView.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    else -> Unit
                }
                // Returning false never takes over the gesture, so the cells still get their own
                // touch events and clicks.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    private fun showDatePicker(date: Date, minDate: Long?, maxDate: Long?) {
        val cal = Calendar.getInstance().apply { time = date }

        DialogUtils.showDatePickerDialog(
            context = requireActivity(),
            positiveStr = getString(R.string.dialog_pick_date_positive_button),
            negativeStr = null,
            cancelable = true,
            defaultCal = cal,
            listener = object : DatePickListener {
                override fun onPositiveClick(resultCal: Calendar) {
                    // Only the day comes from the picker. The hour and minute are copied from the
                    // current dateTime and the seconds are zeroed, so 14:35:20 on the old day
                    // becomes 14:35:00 on the picked day.
                    resultCal.apply {
                        set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY))
                        set(Calendar.MINUTE, cal.get(Calendar.MINUTE))
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    viewModel.setDateTime(resultCal.time)
                }

                override fun onNegativeClick(cal: Calendar) {}
            },
            showAlarmIcon = false,
            maxDate = maxDate,
            minDate = minDate
        )
    }

    private fun showTimePicker(date: Date) {
        val cal = Calendar.getInstance().apply { time = date }
        DialogUtils.showTimePickerDialog(
            context = requireActivity(),
            positiveStr = getString(R.string.dialog_pick_date_positive_button),
            negativeStr = null,
            cancelable = true,
            calendar = cal,
            listener = object : TimeSetListener {
                override fun onPositiveClick(hourOfDay: Int, minute: Int) {
                    val newTime = Calendar.getInstance().apply {
                        // Starts from the current dateTime, so the day stays the same and only the
                        // hour and minute change. Seconds and milliseconds are zeroed, as in the
                        // date picker.
                        timeInMillis = cal.timeInMillis
                        set(Calendar.HOUR_OF_DAY, hourOfDay)
                        set(Calendar.MINUTE, minute)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    viewModel.setDateTime(newTime.time)
                }

                override fun onNegativeClick(hourOfDay: Int, minute: Int) {}
            }
        )
    }

    private fun showDeleteIntensityDialog() {
        // Only the right button deletes. Cancel simply closes the dialog. The sheet dismisses
        // itself only when a LogDeleted effect arrives from the view model.
        ActionDialogFragment.twoButtonsDialog(
            title = getString(R.string.dialog_delete_pain_intensity_title),
            text = getString(R.string.dialog_delete_pain_intensity_message),
            leftButtonText = getString(R.string.common_cancel),
            rightButtonText = getString(R.string.da_yes_delete)
        ) { viewModel.deleteLog() }.show(childFragmentManager, null)
    }
}
