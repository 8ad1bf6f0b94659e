package app.listener

/** Callback of DialogUtils.showInAppImageDialog. */
interface InAppImageListener {
    fun onLeftButtonClick()
    fun onRightButtonClick()
}
