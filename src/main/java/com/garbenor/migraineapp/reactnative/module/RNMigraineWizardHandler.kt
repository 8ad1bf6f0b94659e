/*
 * Shared base for the wizard's React Native modules, giving them access to the migraine event
 * owned by whichever activity is in the foreground. The getter reads the event from a wizard step
 * activity directly, or lets the summary activity return its event or load it, and yields null for
 * any other activity; nothing is cached between calls. The companion holds map keys for the start
 * and end time fields.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.migraineapp.view.wizard.activity.BaseWizardStepActivity
import services.migraine.MigraineEvent

abstract class RNMigraineWizardHandler(
    reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    val migraineEvent: MigraineEvent?
        get() = when (val currentActivity = reactApplicationContext.currentActivity) {
            is BaseWizardStepActivity -> currentActivity.getMigraineEvent()
            is RNMigraineSummaryActivity -> currentActivity.getOrLoadMigraine()
            else -> null
        }

    /**
     * Only the summary activity accepts a replacement event; with any other foreground activity
     * the call does nothing.
     */
    fun setMigraineEvent(migraineEvent: MigraineEvent) {
        when (val currentActivity = reactApplicationContext.currentActivity) {
            is RNMigraineSummaryActivity -> currentActivity.setMigraine(migraineEvent)
        }
    }

    companion object {
        const val KEY_START_TIME = "start_date_time"
        const val KEY_START_TIME_OFFSET = "start_time_offset"
        const val KEY_END_TIME = "end_time"
        const val KEY_END_TIME_OFFSET = "end_time_offset"
        const val KEY_START_TIME_UNSURE = "start_time_unsure"
        const val KEY_END_TIME_UNSURE = "end_time_unsure"
    }
}
