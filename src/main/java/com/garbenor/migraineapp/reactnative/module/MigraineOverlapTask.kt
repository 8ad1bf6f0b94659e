/*
 * Loads a migraine event off the main thread behind a progress dialog and reports whether other
 * migraines share its time span. doInBackground2 returns the event paired with an overlap flag.
 * onSuccess passes that pair to applyResult, which stores the event on the handler and may show an
 * overlap snackbar. Failures are only logged.
 */
package com.garbenor.migraineapp.reactnative.module

import android.app.Activity
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.SnackbarUtil
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import services.common.Tuple
import services.migraine.MigraineEvent

class MigraineOverlapTask(
    private val activity: Activity,
    private val showSnackbar: Boolean,
    private val handler: RNMigraineHandler
) : ProgressDialogTask<String, Tuple<MigraineEvent, Boolean>?>(activity) {

    override fun doInBackground2(vararg eventIds: String): Tuple<MigraineEvent, Boolean>? {
        return loadEventWithOverlap(*eventIds)
    }

    protected fun loadEventWithOverlap(vararg eventId: String): Tuple<MigraineEvent, Boolean>? {
        val service = MigraineServiceFactory.migraineService
        // Only the first id is read: an empty argument list throws, and extra ids are ignored.
        val event = service.getMigraineByClientId(eventId[0])
        return if (event == null) {
            null
        } else Tuple<MigraineEvent, Boolean>(
            event,
            service.findMigrainesInPeriod(
                event.startTime,
                event.endTime,
                false
            ).size > 1
        )
    }

    protected fun applyResult(result: Tuple<MigraineEvent, Boolean>?) {
        // When showSnackbar is false, the handler does not receive the event either.
        if (result == null || !showSnackbar) {
            return
        }

        val event = result.key
        handler.setMigraineEvent(event)

        val showOverlapSnackBar = result.value
        // The snackbar is skipped when the activity was opened with START_SOURCE set to SNACKBAR.
        if (showOverlapSnackBar &&
            RNMigraineSummaryActivity.StartSource.SNACKBAR != activity.intent.getSerializableExtra(
                "START_SOURCE"
            )
        ) {
            val message = Messages.getString("Migraineapp.event.migraine.error.durationOverlap")

            SnackbarUtil.showMigraineOverlappingSnackBar(activity, event, message)
        }
    }

    override fun onError(e: Exception) {
        MainApplication.logException(RNMigraineSummaryActivity.TAG, e)
    }

    override fun onSuccess(obj: Tuple<MigraineEvent, Boolean>?) {
        obj?.let { applyResult(obj) }
    }
}
