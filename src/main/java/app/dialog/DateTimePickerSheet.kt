/*
 * Shows a bottom-sheet dialog with a date picker and a time picker preset from Params, and on
 * confirm builds a Calendar from the picked values and hands it to the callback before dismissing.
 * Params reach the instance only through the private constructor used by show2. onCreateView
 * creates the binding, onViewCreated and bindParams fill it and attach listeners, and onDestroy
 * clears it. A sheet that the fragment manager recreates from saved state has only default Params,
 * so onCreate dismisses it at once.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import app.ui.binding.DateTimeBinding

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.Calendar

/**
 * A Bottom Sheet Fragment that contains a DatePicker and TimePicker.
 * Use the Companion object to show it.
 */
class DateTimePickerSheet private constructor(
    private val params: Params
) : BottomSheetDialogFragment() {

    /**
     * The initialDateTime default is the current time when the Params object is built. maxDate and
     * minDate are millisecond values passed to the date picker, and null leaves that limit unset.
     */
    data class Params(
        val initialDateTime: Calendar = Calendar.getInstance(),
        val title: String = "",
        val onDateTimeSelected: ((Calendar) -> Unit)? = null,
        val maxDate: Long? = null,
        val minDate: Long? = null
    )

    /**
     * For the fragment manager, which recreates a showing sheet after rotation or process death.
     * The params and their callback cannot be saved, so onCreate dismisses such a sheet.
     */
    constructor() : this(Params())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * A non-null bundle means the fragment was rebuilt through the no-arg constructor, so it
         * has no callback; dismissAllowingStateLoss lets the dismissal go through even when state
         * is already saved.
         */
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    private var binding: DateTimeBinding? = null
    /**
     * Throws IllegalArgumentException if used before onCreateView or after onDestroy has cleared
     * the binding.
     */
    private val requireBinding get() = requireNotNull(binding)

    override fun getTheme(): Int = app.resources.R.style.bottomSheetTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background means that only the inflated layout draws behind the
        // sheet content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DateTimeBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set the backing field to null
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Ensure the bottom sheet is fully expanded
        val dialog = dialog as? BottomSheetDialog
        // design_bottom_sheet is the Material container that holds the content; forcing
        // STATE_EXPANDED stops the sheet from opening at its partial peek height.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindParams(params)

        // Setup Listeners
        requireBinding.image.setOnClickListener { dismiss() }
        requireBinding.button.setOnClickListener {
            // The sheet uses the initial value's time zone, so the picked fields mean the same
            // wall-clock time that was preset. The month stays 0-based on both sides: picking 5
            // March at 14:30 sets month 2, hour 14, minute 30 and second 0.
            val selectedDate = Calendar.getInstance(params.initialDateTime.timeZone).apply {
                set(
                    requireBinding.datePicker.year,
                    requireBinding.datePicker.month,
                    requireBinding.datePicker.dayOfMonth,
                    requireBinding.timePicker.hour,
                    requireBinding.timePicker.minute,
                    0
                )
            }
            // If no callback was given, confirming only dismisses the sheet.
            params.onDateTimeSelected?.invoke(selectedDate)
            dismiss()
        }
    }

    private fun bindParams(params: Params) {
        requireBinding.title.text = params.title

        // When the system is not set to 24-hour format, the picker keeps its default view mode.
        if (DateFormat.is24HourFormat(context)) {
            requireBinding.timePicker.setIs24HourView(true)
        }

        // HOUR_OF_DAY gives 0–23 in either view mode, so 14:30 presets the picker to hour 14.
        requireBinding.timePicker.hour = params.initialDateTime.get(Calendar.HOUR_OF_DAY)
        requireBinding.timePicker.minute = params.initialDateTime.get(Calendar.MINUTE)

        // There is no change listener because the values are read only when the button is pressed.
        requireBinding.datePicker.init(
            params.initialDateTime.get(Calendar.YEAR),
            params.initialDateTime.get(Calendar.MONTH),
            params.initialDateTime.get(Calendar.DAY_OF_MONTH),
            null
        )

        // Apply dates after initialization
        params.maxDate?.let { requireBinding.datePicker.setMaxDate(it) }
        params.minDate?.let { requireBinding.datePicker.setMinDate(it) }
    }

    companion object {
        /**
         * Shows the picker with the given parameters on the given FragmentManager.
         */
        fun show2(fragmentManager: FragmentManager, params: Params) {
            DateTimePickerSheet(params).show(
                fragmentManager,
                "DateTimePickerBottomSheetFragment"
            )
        }
    }
}
