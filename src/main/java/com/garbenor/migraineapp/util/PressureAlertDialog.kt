package com.garbenor.migraineapp.util

import androidx.fragment.app.FragmentActivity
import app.dialog.ActionSheetFragment
import app.dialog.DialogContents
import app.resources.R
import com.garbenor.migraineapp.notifications.PressureAlert
import com.garbenor.service.migraine.MigraineServiceFactory

object PressureAlertDialog {

    @JvmStatic
    fun show(activity: FragmentActivity, onSelected: (PressureAlert) -> Unit) {
        // The current alert is read once, when the sheet opens, to seed its controls.
        val pressureAlert = MigraineServiceFactory.migraineService.pressureAlert

        // The sheet is shown with a null tag.
        ActionSheetFragment.create {
            setHeader(titleHeader(R.string.pressureAlertTitle))
            addContentItem(
                DialogContents.weatherAlertContent(
                    this,
                    pressureAlert.isEnabled,
                    pressureAlert.lowerBound,
                    pressureAlert.upperBound
                ) { enabled, lowerBound, upperBound ->
                    val newAlert = PressureAlert(lowerBound, upperBound, enabled)
                    // The service receives the new alert before onSelected runs, so the callback
                    // sees the updated state.
                    MigraineServiceFactory.migraineService.updatePressureAlert(newAlert)
                    onSelected(newAlert)
                }
            )
        }.show(activity.supportFragmentManager, null)
    }
}
