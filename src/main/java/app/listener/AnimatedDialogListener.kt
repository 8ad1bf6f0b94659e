package app.listener

/** Callback of DialogUtils.showAnimatedDialog: its two buttons and its close button. */
interface AnimatedDialogListener {
    fun onPositiveClick()
    fun onNegativeClick()
    fun onCloseClick()
}
