/*
 * Defines the closed set of settings actions as a sealed interface, so a `when` over it can be
 * exhaustive. Cases without data are singleton objects, and cases with data are data classes
 * compared by value.
 */
package com.garbenor.migraineapp.view.activity.settings

import com.garbenor.migraineapp.notifications.OnGoingAttackNotificationState
import java.util.Calendar
import services.common.MeasurementSystem

sealed interface SettingsAction {
    object Refresh : SettingsAction
    object Close : SettingsAction
    object Empty : SettingsAction
    object Reset : SettingsAction

    data class SetStoredTime(val storedTime: Calendar) : SettingsAction
    data class OpenUrl(val url: String, val title: String, val description: String?) : SettingsAction
    data class SetMetrics(val currentMetrics: MeasurementSystem) : SettingsAction
    data class SetOnGoingAttackNotificationState(
        val currentOnGoingAttackNotificationState: OnGoingAttackNotificationState
    ) : SettingsAction

    /**
     * As a plain class, each Retry instance equals only itself, so two separate Retry values never
     * compare equal.
     */
    class Retry : SettingsAction

    object Confirm : SettingsAction

    data class SetSnoozeTime(val storedTime: Calendar) : SettingsAction
    data class SetReminderTime(val storedTime: Calendar) : SettingsAction

    object Dismiss : SettingsAction
    object Back : SettingsAction
}
