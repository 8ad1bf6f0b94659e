/*
 * Builds and shows a reminder picker dialog whose up to three NumberPickers are configured by
 * ReminderDialogType: dosage frequency, dose, time of day, day plus time, or week number. Private
 * helpers supply each picker's display strings, read from string resources or generated in code.
 * Values from the pickerData map, read under fixed string keys, preselect picker indices. When the
 * button wired to noBtn is pressed, picker indices are turned back into counts, enum constants,
 * doses or hours and minutes and passed to the matching ReminderChangeListener callback. Picker
 * index and enum ordinal are treated as interchangeable in both directions, so resource array
 * order must match enum order.
 */
package com.garbenor.migraineapp.util

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.NumberPicker.OnValueChangeListener
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import app.locale.LocaleUtils
import app.listeners.ReminderChangeListener
import java.text.ParseException
import java.util.Calendar
import kotlin.jvm.JvmStatic
import services.medication.DayOfWeek
import services.medication.ReminderType

/**
 * Holds no fields; every call builds fresh arrays and a fresh Dialog, so separate dialogs share no
 * state.
 */
object TreatmentReminderDialogUtil {

    /**
     * Index i here is read as DayOfWeek.values()[i], so the resource array must list days in enum
     * order; the !! throws if the application context is not yet available.
     */
    private fun getDayOfWeekNames(): Array<String> {
        val context: Context = MainApplication.Companion.getAppContext()!!
        return context.resources.getStringArray(R.array.daysOfWeek)
    }

    /**
     * Index 0 is the no-dose entry and maps to a null dose on submit; the loop then adds 20 values
     * from 0.5 to 10.0, giving 21 entries.
     */
    private fun getDoseValues(): Array<String> {
        val values = ArrayList<String>()
        val context: Context = MainApplication.Companion.getAppContext()!!
        // first entry stands for "no dose"
        values.add(context.resources.getString(R.string.doseNotSet))
        var value = 0.5
        while (value <= 10) {
            // Kotlin's Double-to-string gives "0.5", "1.0", "1.5" and so on; preselection depends
            // on this exact text because it compares against doseValue.toString().
            values.add("" + value)
            value += 0.5
        }
        return values.toTypedArray()
    }

    /**
     * Yields "1" through "10", so picker index n stands for count n + 1; submit parses the shown
     * text rather than using the index.
     */
    private fun getFrequencyCounts(): Array<String> {
        val values = ArrayList<String>()
        for (i in 1..10) {
            values.add("" + i)
        }
        return values.toTypedArray()
    }

    /**
     * Picker index is used as a ReminderType ordinal both when preselecting and when submitting,
     * so this array must follow ReminderType order.
     */
    private fun getFrequencyUnits(): Array<String> {
        val context: Context = MainApplication.Companion.getAppContext()!!
        return context.resources.getStringArray(R.array.frequencyUnits)
    }

    /**
     * In 12-hour mode the hour goes into Calendar.HOUR, so the string carries no AM/PM choice;
     * that comes from a separate picker.
     */
    private fun formatTime(is24Hour: Boolean, hour: Int, minute: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(if (is24Hour) Calendar.HOUR_OF_DAY else Calendar.HOUR, hour)
        calendar.set(Calendar.MINUTE, minute)
        return DateTimeUtils.timeFormat(is24Hour).format(calendar.time)
    }

    private fun getAmPmStrings(): Array<String> {
        val context: Context = MainApplication.Companion.getAppContext()!!
        return context.resources.getStringArray(R.array.amPm)
    }

    /**
     * Steps of 30 minutes: 48 entries in 24-hour mode and 24 in 12-hour mode, e.g. i = 90 gives
     * hour 1, minute 30.
     */
    private fun getTimeOptions(is24Hour: Boolean): Array<String> {
        val timeOptions = ArrayList<String>()
        val minutesInDay = if (is24Hour) 60 * 24 else 60 * 12
        var i = 0
        while (i < minutesInDay) {
            timeOptions.add(formatTime(is24Hour, i / 60, i % 60))
            i += 30
        }
        return timeOptions.toTypedArray()
    }

    /**
     * Picker index n stands for week n + 1 both when preselecting and when submitting.
     */
    private fun getWeekNumbers(): Array<String> {
        val context: Context = MainApplication.Companion.getAppContext()!!
        return context.resources.getStringArray(R.array.weekNumbers)
    }

    /**
     * Chooses which pickers are visible, how they are filled, and which ReminderChangeListener
     * callback the noBtn handler calls.
     */
    enum class ReminderDialogType {
        DOSAGE_FREQUENCY,
        DOSE,
        TIME,
        DAY_TIME,
        WEEK;
    }

    /**
     * Returns the dialog already shown; nothing is reported unless a button is pressed, and
     * closing the dialog any other way calls no listener method.
     */
    @JvmStatic
    fun showTreatmentFrequencyDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveButtonText: String?,
        negativeButtonText: String?,
        cancelable: Boolean,
        dialogType: ReminderDialogType,
        treatmentReminderId: Int,
        pickerData: Map<String, Any>?,
        reminderChangeListener: ReminderChangeListener
    ): Dialog {
        val is24HourFormat = LocaleUtils.is24HourTimeFormat(context)
        val timeText: TextView
        // custom dialog
        val dialog = Dialog(context)
        // Window features must be requested before content is set, so this call has to stay above
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setContentView(R.layout.dialogReminderPicker)
        // A transparent window background lets the layout's own background define the visible
        // shape instead of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(android.R.color.transparent)))
        val text = dialog.findViewById(R.id.textTitle) as TextView
        timeText = dialog.findViewById(R.id.textMessage) as TextView
        val yesBtn = dialog.findViewById(R.id.buttonPositive) as Button
        val noBtn = dialog.findViewById(R.id.buttonNegative) as Button

        // Each null text hides its view entirely instead of leaving an empty gap.
        if (title == null) {
            text.visibility = View.GONE
        } else {
            text.text = title
        }

        if (message == null) {
            timeText.visibility = View.GONE
        } else {
            timeText.text = message
        }

        if (positiveButtonText == null) {
            yesBtn.visibility = View.GONE
        } else {
            yesBtn.text = positiveButtonText
        }

        if (negativeButtonText == null) {
            noBtn.visibility = View.GONE
        } else {
            noBtn.text = negativeButtonText
        }

        val numberPicker1 = dialog.findViewById(R.id.pickerPrimary) as NumberPicker
        val numberPicker2 = dialog.findViewById(R.id.pickerSecondary) as NumberPicker
        val numberPicker3 = dialog.findViewById(R.id.pickerTertiary) as NumberPicker
        // Attached to all three pickers but only acts for DOSAGE_FREQUENCY, rebuilding the summary
        // from the currently shown count and unit.
        val listener =
            OnValueChangeListener { picker, oldVal, newVal ->
                if (dialogType == ReminderDialogType.DOSAGE_FREQUENCY) {
                    timeText.text = ReminderTextFormatter.formatFrequencyText(
                        context,
                        numberPicker1.displayedValues[numberPicker1.value].toInt(),
                        numberPicker2.displayedValues[numberPicker2.value]
                    )
                }
            }
        numberPicker1.setOnValueChangedListener(listener)
        numberPicker2.setOnValueChangedListener(listener)
        numberPicker3.setOnValueChangedListener(listener)
        // With minValue 0 and maxValue size - 1, a picker's value is a direct index into its
        // displayedValues array, which every submit branch relies on.
        val baseValue = 0
        numberPicker1.minValue = baseValue
        numberPicker2.minValue = baseValue
        numberPicker3.minValue = baseValue
        var i: Int
        when (dialogType) {
            ReminderDialogType.DOSAGE_FREQUENCY -> {
                numberPicker1.visibility = View.VISIBLE
                numberPicker2.visibility = View.VISIBLE
                numberPicker3.visibility = View.GONE
                timeText.visibility = View.VISIBLE
                val frequencyCounts: Array<String> = getFrequencyCounts()
                numberPicker1.maxValue = frequencyCounts.size - 1
                numberPicker1.wrapSelectorWheel = false
                numberPicker1.displayedValues = frequencyCounts
                val displayedValues: Array<String> = getFrequencyUnits()
                numberPicker2.maxValue = displayedValues.size - 1
                numberPicker2.wrapSelectorWheel = false
                numberPicker2.displayedValues = displayedValues
                if (pickerData != null) {
                    val frequency =
                        pickerData["FREQUENCY_DIALOG_DATA_KEY"] as Int
                    if (frequency > 0) {
                        // E.g. frequency 3 selects index 2, which shows "3".
                        numberPicker1.value = frequency - 1
                    }
                    val reminderType =
                        pickerData["REMINDER_TYPE_DIALOG_DATA_KEY"] as ReminderType?
                    if (reminderType != null) {
                        numberPicker2.value = reminderType.ordinal
                    }
                }
                // Set once here so the text matches the preselected values before the user changes
                // any picker.
                timeText.text = ReminderTextFormatter.formatFrequencyText(
                    context,
                    numberPicker1.displayedValues[numberPicker1.value].toInt(),
                    numberPicker2.displayedValues[numberPicker2.value]
                )
            }

            ReminderDialogType.DOSE -> {
                numberPicker1.visibility = View.VISIBLE
                numberPicker2.visibility = View.GONE
                numberPicker3.visibility = View.GONE
                val formattedDoseValues: Array<String> = getDoseValues()
                numberPicker1.maxValue = formattedDoseValues.size - 1
                numberPicker1.wrapSelectorWheel = false
                numberPicker1.displayedValues = formattedDoseValues
                if (pickerData != null) {
                    val doseValue = pickerData["DOSE_DIALOG_DATA_KEY"] as Double?
                    if (doseValue != null) {
                        // Starts past index 0 so the no-dose entry is never matched; e.g. 1.5
                        // matches "1.5" at index 3, while a value off the 0.5 grid or above 10
                        // leaves index 0 selected.
                        for (index in numberPicker1.minValue + 1..numberPicker1.maxValue) {
                            if (formattedDoseValues[index].equals(doseValue.toString(), ignoreCase = true)
                            ) {
                                numberPicker1.value = index
                                break
                            }
                        }
                    }
                }
            }

            ReminderDialogType.TIME -> {
                numberPicker1.visibility = View.VISIBLE
                // The second picker acts as the AM/PM selector only in 12-hour mode.
                numberPicker2.visibility = if (is24HourFormat) View.GONE else View.VISIBLE
                numberPicker3.visibility = View.GONE
                val timeOptions: Array<String> = getTimeOptions(is24HourFormat)
                numberPicker1.maxValue = timeOptions.size - 1
                numberPicker1.wrapSelectorWheel = true
                numberPicker1.displayedValues = timeOptions
                if (!is24HourFormat) {
                    val amPm: Array<String> = getAmPmStrings()
                    numberPicker2.maxValue = amPm.size - 1
                    numberPicker2.wrapSelectorWheel = true
                    numberPicker2.displayedValues = amPm
                }
                if (pickerData != null) {
                    var hour =
                        pickerData["TIME_HOUR_DIALOG_DATA_KEY"] as Int
                    var minute =
                        pickerData["TIME_MINUTE_DIALOG_DATA_KEY"] as Int
                    // -1 in either field means no time set, and 9:00 is preselected instead.
                    if ((hour == -1) || (minute == -1)) {
                        hour = 9
                        minute = 0
                    }
                    // Finds the option whose formatted text equals this time; a time not on a
                    // 30-minute mark matches nothing and leaves index 0.
                    val timeToFind = formatTime(is24HourFormat, hour, minute)
                    for (index in numberPicker1.minValue..numberPicker1.maxValue) {
                        if (timeOptions[index].equals(timeToFind, ignoreCase = true)) {
                            numberPicker1.value = index
                            break
                        }
                    }
                    // In 12-hour mode hours 12 and above select index 1 on the AM/PM picker, which
                    // the submit code reads as PM.
                    if (!is24HourFormat && hour >= 12) {
                        numberPicker2.value = 1
                    }
                }
            }

            ReminderDialogType.DAY_TIME -> {
                numberPicker1.visibility = View.VISIBLE
                numberPicker2.visibility = View.VISIBLE
                // The third picker is AM/PM here, shown only in 12-hour mode.
                numberPicker3.visibility = if (is24HourFormat) View.GONE else View.VISIBLE
                val dayOfWeekNames: Array<String> = getDayOfWeekNames()
                numberPicker1.maxValue = dayOfWeekNames.size - 1
                numberPicker1.wrapSelectorWheel = true
                numberPicker1.displayedValues = dayOfWeekNames
                val timeOptions: Array<String> = getTimeOptions(is24HourFormat)
                numberPicker2.maxValue = timeOptions.size - 1
                numberPicker2.wrapSelectorWheel = true
                numberPicker2.displayedValues = timeOptions
                if (!is24HourFormat) {
                    val amPm: Array<String> = getAmPmStrings()
                    numberPicker3.maxValue = amPm.size - 1
                    numberPicker3.wrapSelectorWheel = true
                    numberPicker3.displayedValues = amPm
                }
                if (pickerData != null) {
                    val dayOfWeek =
                        pickerData["DAY_OF_WEEK_DIALOG_DATA_KEY"] as DayOfWeek?
                    var hour =
                        pickerData["TIME_HOUR_DIALOG_DATA_KEY"] as Int
                    var minute =
                        pickerData["TIME_MINUTE_DIALOG_DATA_KEY"] as Int
                    if (dayOfWeek != null) {
                        // The ordinal is used directly as a picker index; the loop sets it only
                        // when it lies within the picker's range.
                        val dayToSet = dayOfWeek.ordinal
                        for (index in numberPicker1.minValue..numberPicker1.maxValue) {
                            if (index == dayToSet) {
                                numberPicker1.value = index
                                break
                            }
                        }
                    }
                    if ((hour == -1) || (minute == -1)) {
                        hour = 9
                        minute = 0
                    }
                    val timeToFind = formatTime(is24HourFormat, hour, minute)
                    for (index in numberPicker2.minValue..numberPicker2.maxValue) {
                        if (timeOptions[index].equals(timeToFind, ignoreCase = true)) {
                            numberPicker2.value = index
                            break
                        }
                    }
                    if (!is24HourFormat && hour >= 12) {
                        numberPicker3.value = 1
                    }
                }
            }

            ReminderDialogType.WEEK -> {
                numberPicker1.visibility = View.VISIBLE
                numberPicker2.visibility = View.GONE
                numberPicker3.visibility = View.GONE
                val weekNumberNames: Array<String> = getWeekNumbers()
                numberPicker1.maxValue = weekNumberNames.size - 1
                numberPicker1.wrapSelectorWheel = false
                numberPicker1.displayedValues = weekNumberNames
                if (pickerData != null) {
                    val weekNumber =
                        pickerData["WEEK_NUMBER_DIALOG_DATA_KEY"] as Int?
                    if (weekNumber != null) {
                        // Selects index weekNumber - 1 when that lies in range, e.g. week 2
                        // selects index 1; anything else leaves index 0.
                        i = numberPicker1.minValue
                        while (i <= numberPicker1.maxValue) {
                            if (i == weekNumber - 1) {
                                numberPicker1.value = i
                                break
                            }
                            i++
                        }
                    }
                }
            }
        }
        dialog.show()
        // This button only reports onDialogDismissed. The picker values are delivered from noBtn.
        yesBtn.setOnClickListener {
            reminderChangeListener.onDialogDismissed()
            dialog.dismiss()
        }
        noBtn.setOnClickListener {
            when (dialogType) {
                // The count comes from parsing the shown text, while the unit index becomes a
                // ReminderType ordinal.
                ReminderDialogType.DOSAGE_FREQUENCY -> reminderChangeListener.onFrequencySelected(
                    numberPicker1.displayedValues[numberPicker1.value].toInt(),
                    ReminderType.values()[numberPicker2.value]
                )

                ReminderDialogType.DOSE -> {
                    // Index 0 is the no-dose entry, reported as null; other entries are parsed
                    // back from their text.
                    val doseValue = if (numberPicker1.value == 0) {
                        null
                    } else {
                        numberPicker1.displayedValues[numberPicker1.value].toDouble()
                    }
                    reminderChangeListener.onDoseSelected(treatmentReminderId, doseValue)
                }

                ReminderDialogType.TIME -> {
                    val timeFormat = DateTimeUtils.timeFormat(is24HourFormat)
                    try {
                        // The shown option is parsed with the same format that produced it, and
                        // hours and minutes are then read from a Calendar.
                        val time = timeFormat.parse(numberPicker1.displayedValues[numberPicker1.value])
                        val cal = Calendar.getInstance()
                        cal.time = time
                        var hour = cal[Calendar.HOUR_OF_DAY]
                        // Maps the parsed hour plus the AM/PM picker to a 0 to 23 hour: AM turns
                        // 12 into 0, PM adds 12 below 12, e.g. 3 with PM becomes 15.
                        if (!is24HourFormat) {
                            if (numberPicker2.value == 0) { // am
                                if (hour == 12) {
                                    hour = 0
                                }
                            } else if (numberPicker2.value == 1 && hour < 12) { // pm
                                hour += 12
                            }
                        }
                        reminderChangeListener.onTimeSelected(
                            treatmentReminderId,
                            hour,
                            cal[Calendar.MINUTE]
                        )
                    } catch (ex: ParseException) {
                        // A parse failure propagates as an unchecked exception out of the click
                        // handler, so no callback runs and the dialog stays open.
                        throw RuntimeException(ex)
                    }
                }

                ReminderDialogType.DAY_TIME -> {
                    val dayOfWeek =
                        DayOfWeek.values()[numberPicker1.value]
                    val timeFormat = DateTimeUtils.timeFormat(is24HourFormat)
                    try {
                        val time = timeFormat.parse(numberPicker2.displayedValues[numberPicker2.value])
                        val cal = Calendar.getInstance()
                        cal.time = time
                        var hour = cal[Calendar.HOUR_OF_DAY]
                        if (!is24HourFormat) {
                            if (numberPicker3.value == 0) { // am
                                if (hour == 12) {
                                    hour = 0
                                }
                            } else if (numberPicker3.value == 1 && hour < 12) { // pm
                                hour += 12
                            }
                        }
                        reminderChangeListener.onDayTimeSelected(
                            treatmentReminderId,
                            dayOfWeek,
                            hour,
                            cal[Calendar.MINUTE]
                        )
                    } catch (ex: ParseException) {
                        throw RuntimeException(ex)
                    }
                }

                // Adds 1 back to the index, undoing the minus 1 used at preselection.
                ReminderDialogType.WEEK -> reminderChangeListener.onWeekNumberSelected(
                    treatmentReminderId,
                    numberPicker1.value + 1
                )
            }
            // Dismissed only after the callback returns; an exception above skips this.
            dialog.dismiss()
        }
        return dialog
    }
}
