/*
 * Saves the handler's migraine event on a background thread behind a progress dialog and reports
 * the validated outcome. doInBackground2 either finishes a running wizard or records the event
 * through the service, and pairs the validation result with whether a rating reminder is due.
 * onSuccess passes that pair to handleSaveResult. On success, it shows the reminder or a toast and
 * later emits exitWizard to React Native; on failure, it shows the translated errors. onError
 * refreshes the event after a persistence failure.
 */
package com.garbenor.migraineapp.reactnative.module

import analytics.EventLogger
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.resources.R
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.android.common.dao.NotPersistedException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.SnackbarUtil
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.TranslationUtils
import migraine.wizard.MigraineWizard
import services.common.ValidatedEntity
import services.migraine.MigraineEvent
import toast.ToastUtils
import java.util.AbstractMap

internal class SaveMigraineEventTask(
    private val activity: Activity,
    private val handler: RNMigraineHandler
) : ProgressDialogTask<Void, Map.Entry<ValidatedEntity<*>, Boolean>>(activity) {

    override fun doInBackground2(vararg params: Void): Map.Entry<ValidatedEntity<*>, Boolean>? {
        // Without a current event the task returns null, and handleSaveResult then does nothing.
        val migraine = handler.migraineEvent ?: return null

        // The unconfirmed flag is cleared before either save path runs.
        migraine.isUnconfirmed = false

        val result: ValidatedEntity<*> = if (activity is RNMigraineSummaryActivity
            && activity.isWizardStarted()
            && MigraineWizard.getWizard().isRunning) {
            // The wizard is marked dirty before finish(false), and the ValidatedEntity it returns
            // becomes the result. The event logger is not called on this path.
            MigraineWizard.getWizard().markDirty()
            MigraineWizard.getWizard().finish(false)
        } else {
            val migraineService = MigraineServiceFactory.migraineService
            val retVal = migraineService.recordMigraineEvent(migraine)
            // Logs the changes between the event as first loaded and the event being saved.
            EventLogger.getInstance()
                .logMigraineChanges(handler.initialMigraineEvent, migraine)
            retVal
        }

        // The rating check runs only for a valid result and casts its entity to MigraineEvent. An
        // invalid save is always paired with false.
        val shouldRatePop = if (result.isValid) {
            DialogUtils.shouldShowRatingReminderDialog(activity, result.entity as MigraineEvent)
        } else {
            false
        }
        return AbstractMap.SimpleEntry(result, shouldRatePop)
    }

    private fun showSaveResult(shouldRatePop: Boolean?) {
        PreferenceUtils.getDefaultSharedPreferences(activity)
            .edit()
            .apply()


        // When a reminder is due, only a summary activity gets the dialog, and the activity is not
        // finished here. Otherwise a toast is shown and the activity closes.
        if (shouldRatePop!!) {
            if (activity is RNMigraineSummaryActivity) {
                activity
                    .setDialog(DialogUtils.showRatingReminderDialog(activity))
            }
        } else {
            ToastUtils.getToastInstance(
                activity,
                activity.getString(R.string.logged),
                Toast.LENGTH_SHORT
            ).show()
            activity.finish()
        }
    }

    private fun handleSaveResult(result: Map.Entry<*, *>?) {
        if (result == null) return

        @Suppress("UNCHECKED_CAST")
        val returnCode = result.key as ValidatedEntity<MigraineEvent>
        if (returnCode.isValid) {
            showSaveResult(result.value as Boolean?)
            try {
                // One second later, exitWizard is emitted to the HomeScreen listener on the main
                // looper, after the dialog or toast has been started.
                Handler(Looper.getMainLooper()).postDelayed({
                    RNEventEmitter.emit(handler.reactApplicationContext, "HomeScreen", "exitWizard")
                }, 1000)
            } catch (e: Exception) {
                MainApplication.logException("NativeMigraineHandler", e)

            }

        } else {

            val errorMessageKeys = returnCode.allErrorMessages
            val translatedMessage = TranslationUtils.getTranslatedTextForMigraine(returnCode)
            // An overlap error gets a snackbar built from the failing migraine. Every other
            // validation error is shown as a short toast with the translated message.
            if (errorMessageKeys!!.contains("error.durationOverlap")) {
                val migraine = returnCode.entity as MigraineEvent
                SnackbarUtil.showMigraineOverlappingSnackBar(
                    activity, migraine, translatedMessage!!
                )
            } else {
                ToastUtils.getToastInstance(activity, translatedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onError(e: Exception) {
        // A NotPersistedException is logged, and the handler re-checks the event by its client id
        // instead of closing the screen. Any other error gets the default handling, and then the
        // activity finishes.
        if (e is NotPersistedException) {
            logging.Logger.tag(RNMigraineSummaryActivity.TAG).e(e, "NotPersistedException")
            MainApplication.logException(RNMigraineSummaryActivity.TAG, e)
            val migraine = handler.migraineEvent
            if (migraine != null) {
                handler.checkMigraineValidityAndRefresh(
                    activity,
                    migraine.clientId, false
                )
            }
        } else {
            super.onError(e)
            activity.finish()
        }
    }

    override fun onSuccess(result: Map.Entry<ValidatedEntity<*>, Boolean>?) {
        handleSaveResult(result)
    }

}
