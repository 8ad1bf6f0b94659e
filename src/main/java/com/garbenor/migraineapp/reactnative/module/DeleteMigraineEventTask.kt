/*
 * Deletes the handler's migraine event on a background thread behind a progress dialog, then
 * syncs, shows a toast and closes the activity. When the summary screen has started a wizard that
 * is still running, the wizard is cancelled instead.
 */
package com.garbenor.migraineapp.reactnative.module

import android.app.Activity
import android.widget.Toast
import app.resources.R
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import migraine.wizard.MigraineWizard
import toast.ToastUtils

internal class DeleteMigraineEventTask(
    private val activity: Activity,
    private val handler: RNMigraineHandler
) : ProgressDialogTask<Void, Void>(activity) {

    override fun doInBackground2(vararg params: Void): Void? {
        // The wizard is cancelled only when all three conditions hold. Otherwise the handler's
        // current event is deleted through the migraine service.
        if (activity is RNMigraineSummaryActivity
            && activity.isWizardStarted()
            && MigraineWizard.getWizard().isRunning) {
            MigraineWizard.getWizard().cancel()
        } else {
            // With no current event, the task returns early and deletes nothing.
            val migraine = handler.migraineEvent ?: return null
            MigraineServiceFactory.migraineService.deleteMigraineEvent(migraine)
        }
        return null
    }


    /**
     * Server data is synced before the confirmation toast is shown and the activity finishes.
     */
    override fun onSuccess(v: Void?) {
        MigraineServiceFactory.migraineService.syncServerData()
        ToastUtils.getToastInstance(
            activity,
            activity.getString(R.string.deleted),
            Toast.LENGTH_SHORT
        ).show()
        activity.finish()
    }
}
