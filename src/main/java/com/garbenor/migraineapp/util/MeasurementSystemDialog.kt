/*
 * Shows an action sheet where the user picks metric or imperial units, with the option stored
 * under the UNIT_OF_MEASUREMENT setting preselected. Choosing an option writes it back to that
 * same setting and then passes it to the caller's callback, so the dialog and any other reader of
 * the setting share that key.
 */
package com.garbenor.migraineapp.util

import androidx.fragment.app.FragmentActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import app.dialog.ActionSheetFragment
import app.dialog.singleSelectionContent
import app.resources.R
import services.common.MeasurementSystem

object MeasurementSystemDialog {

    @JvmStatic
    fun show(activity: FragmentActivity, onSelected: (MeasurementSystem) -> Unit) {
        // The getString default covers an absent key and the elvis covers a null return, so both
        // cases fall back to METRIC.
        val selected = MeasurementSystem.valueOf(
            SettingsRepositoryFactory.instance
                .getString("UNIT_OF_MEASUREMENT", MeasurementSystem.METRIC.toString())
                ?: MeasurementSystem.METRIC.toString()
        )
        // The sheet is built from a text header, a spacing item and the selection list, added in
        // that order.
        ActionSheetFragment.build {
            setHeader(textHeader(activity.getString(R.string.measurementSystemDialogTitle)))
            addContentItem(spaceItem(R.dimen.dialogSectionSpacing))
            addContentItem(
                singleSelectionContent(
                    items = listOf(MeasurementSystem.METRIC, MeasurementSystem.IMPERIAL),
                    selected = selected,
                    buttonText = activity.getString(R.string.measurementSystemSelectionHeader),
                    titleProvider = { option ->
                        when (option) {
                            MeasurementSystem.METRIC -> activity.getString(R.string.metricLabel)
                            MeasurementSystem.IMPERIAL -> activity.getString(R.string.imperialLabel)
                            else -> ""
                        }
                    },
                    onSelected = { option ->
                        // Persist the choice before notifying the caller
                        SettingsRepositoryFactory.instance.edit(true) {
                            // Written with the same key and toString form that is read above, so
                            // the next time the dialog opens it preselects this option.
                            putString("UNIT_OF_MEASUREMENT", option.toString())
                        }
                        onSelected(option)
                    }
                )
            )
        }.show(activity.supportFragmentManager, null)
    }
}
