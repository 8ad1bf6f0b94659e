/*
 * Checks the bundle on the caller's thread, then builds and saves the settings on the migraine
 * service's executor. Failures while parsing or saving are caught there and answered with an error
 * broadcast.
 */
package app.bridge.migraine

import android.content.Context
import app.jsbridge.BridgeUtils
import com.garbenor.android.common.InappBrowserError
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.notification.NotificationIntent
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType

/**
 * HIDE_SHOW_WIZARD_STEP_ACTION: the bundle maps wizard step names to their visibility (true shows
 * the step), as the React Native setSteps call does; the settings are saved in the background and
 * one success or error broadcast answers.
 */
class HideShowWizardStepHandler(context: Context, hlBrowserIntent: NotificationIntent) :
    InappBrowserBase(context, hlBrowserIntent) {

    fun handleRequest() {
        // A bundle that is not a Map becomes null here and is treated like an empty one.
        val steps = hlBrowserIntent.notificationBundle as? Map<*, *>
        if (steps.isNullOrEmpty()) {
            val id = InappBrowserError.ERROR_ID.ERROR_EXTRA_INFO_PARAMETER_MISSING
            BridgeUtils.sendBroadcastError(context, hlBrowserIntent, id.innerErrorId, id.name, null, null)
            return
        }
        MigraineService.EXECUTOR.execute {
            try {
                val settings = mutableMapOf<WizardStepType, WizardStepSetting>()
                for ((name, visible) in steps) {
                    // valueOf throws for a name that is no step type, and the catch below answers
                    // it. Because saving comes after the loop, nothing is saved in that case.
                    val type = WizardStepType.valueOf(name.toString())
                    // toBoolean is true only for the text "true" in any letter case, so any other
                    // value hides the step. The setting holds the negation of the bundle's value.
                    settings[type] = WizardStepSetting(type, !visible.toString().toBoolean())
                }
                MigraineServiceFactory.migraineService.updateWizardStepSetting(settings)
                BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
            } catch (e: Exception) {
                val id = InappBrowserError.ERROR_ID.ERROR_VALIDATION_FAILED
                BridgeUtils.sendBroadcastError(context, hlBrowserIntent, id.innerErrorId, id.name, e.message, null)
            }
        }
    }
}
