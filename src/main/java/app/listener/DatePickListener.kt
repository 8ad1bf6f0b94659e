package app.listener

import java.util.Calendar

/** Callback of DialogUtils.showDatePickerDialog: both buttons report the date shown in the picker. */
interface DatePickListener {
    fun onPositiveClick(calendar: Calendar)
    fun onNegativeClick(calendar: Calendar)
}
