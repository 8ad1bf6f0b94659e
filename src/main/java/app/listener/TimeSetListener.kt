package app.listener

/** Callback of DialogUtils.showTimePickerDialog: both buttons report the time shown in the picker. */
interface TimeSetListener {
    fun onPositiveClick(hour: Int, minute: Int)
    fun onNegativeClick(hour: Int, minute: Int)
}
