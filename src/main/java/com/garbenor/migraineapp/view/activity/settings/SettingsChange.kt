/*
 * Lists the closed set of settings edits as a sealed interface. Save and Cancel are singleton
 * objects, while the other cases carry an updated Calendar or a selected value as a String.
 */
package com.garbenor.migraineapp.view.activity.settings

import java.util.Calendar

sealed interface SettingsChange {
    data class SetUpdatedTime(val updatedTime: Calendar) : SettingsChange

    object Save : SettingsChange
    object Cancel : SettingsChange

    data class SelectMeasurementUnit(val selectedMeasurementUnit: String) : SettingsChange
    data class SelectNotificationState(val selectedNotificationState: String) : SettingsChange

    data class SetUpdatedSnoozeTime(val updatedTime: Calendar) : SettingsChange
    data class SetUpdatedReminderTime(val updatedTime: Calendar) : SettingsChange
}
