/*
 * Sends the user either to the summary of an unfinished migraine or into a new wizard session.
 * doExecute runs on the main dispatcher and fetches the last migraine on the IO dispatcher. If
 * that migraine has no end time, it shows its summary screen and reports completion. Otherwise
 * startNewWizard launches a second coroutine that starts the wizard on IO and reports completion
 * or error to the listener.
 */
package com.garbenor.migraineapp.command

import android.app.Activity
import android.content.Context
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import migraine.wizard.MigraineWizard
import services.migraine.MigraineEvent
import kotlin.coroutines.CoroutineContext

class LaunchWizardCommand(context: Context) : Command(context), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun doExecute(callback: CommandListener?) {
        launch {
            val migraineEvent = getLastMigraine()
            // An event with a null endTime counts as still in progress; a null event, or one that
            // has an end time, leads to a new wizard.
            if (migraineEvent != null && migraineEvent.endTime == null) {
                UiUtils.showMigraineSummaryScreen(
                    getActivityContext(), migraineEvent,
                    "me-tab-incomplete-migraine-summary-screen", true
                )
                callback?.onCompleted(this@LaunchWizardCommand)
            } else {
                startNewWizard(context, callback)
            }
        }
    }

    private fun startNewWizard(context: Context, callback: CommandListener?) {
        val activityContext = getActivityContext()
        launch() {
            try {
                // startWizard casts its context to Activity, so a non-activity context with no
                // current activity throws here, and that exception goes to onError.
                this@LaunchWizardCommand.startWizard(activityContext)
                callback?.onCompleted(this@LaunchWizardCommand)
            } catch (e: Exception) {
                callback?.onError(e, this@LaunchWizardCommand)
            }
        }
    }

    private suspend fun getLastMigraine(): MigraineEvent? {
        return withContext(Dispatchers.IO) {
            MigraineServiceFactory.migraineService.lastMigraine
        }
    }

    // Falls back to the current activity when the command's context is not an activity
    private fun getActivityContext(): Context {
        val activity = MainApplication.getCurrentActivity()
        var ctx = context
        if (ctx !is Activity && activity != null) {
            ctx = activity
        }
        return ctx
    }

    private suspend fun startWizard(context: Context?) {
        withContext(Dispatchers.IO) {
            MigraineWizard.getWizard().startWizard(context as Activity, true)
        }
    }

    /**
     * Always executable; the choice between summary and wizard is made only when the command runs.
     */
    override fun canExecute(): Boolean {
        return true
    }
}
