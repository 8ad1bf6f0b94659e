package app.listener

/** Callback of DialogUtils' two-button dialogs. */
interface PermissionDialogCallback {
    fun onPositiveClick()
    fun onNegativeClick()
}
