package app.dialog

/**
 * A screen that can show and hide a loading dialog over its content while a native module works.
 */
interface LoadingDialogHost {
    fun showLoadingDialog()

    fun hideLoadingDialog()
}
