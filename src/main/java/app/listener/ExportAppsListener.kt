/*
 * Reports which of the dialog's two buttons, continue or later, the user pressed.
 */
package app.listener

/** Callback of DialogUtils.showExportMigraineSupportedAppsDialog. */
interface ExportAppsListener {
    fun onContinueClick()
    fun onLaterClick()
}
