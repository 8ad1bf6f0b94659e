/*
 * Shows an action sheet for editing the pressure alert. It opens with the enabled flag, hour and
 * minute read from the migraine service. On a change, the new values are built into a
 * PressureAlert and passed to updatePressureAlert, and only then to onSelected.
 */
package com.garbenor.migraineapp.util

import androidx.fragment.app.FragmentActivity
import app.dialog.ActionSheetFragment
import app.dialog.weatherAlertContent
import app.resources.R
import com.garbenor.migraineapp.notifications.PressureAlert
import com.garbenor.service.migraine.MigraineServiceFactory

object PressureAlertDialog {

    @JvmStatic
    fun show(activity: FragmentActivity, onSelected: (PressureAlert) -> Unit) {
        // The alert is read once when the sheet is built, so later changes made elsewhere are not
        // reflected while it is open.
        val pressureAlert = MigraineServiceFactory.migraineService.pressureAlert

        ActionSheetFragment.build {
            setHeader(titleHeader(R.string.pressureAlertTitle))
            addContentItem(
                weatherAlertContent(
                    pressureAlert.isEnabled,
                    pressureAlert.hour,
                    pressureAlert.minute
                ) { enabled, hour, minute ->
                    val newAlert = PressureAlert(hour, minute, enabled)
                    MigraineServiceFactory.migraineService.updatePressureAlert(newAlert)
                    onSelected(newAlert)
                }
            )
        }.show(activity.supportFragmentManager, null)
    }
}
