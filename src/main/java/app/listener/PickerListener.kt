package app.listener

/** Callback of DialogUtils' number pickers: both buttons report the index of the shown value. */
interface PickerListener {
    fun onPositiveClick(index: Int)
    fun onNegativeClick(index: Int)
}
