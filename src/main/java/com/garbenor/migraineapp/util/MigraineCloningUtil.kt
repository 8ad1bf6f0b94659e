/*
 * Clones a finished migraine event after two guard checks and a user confirmation. cloneMigraine
 * rejects events without an end time, then looks up any ongoing migraine on the IO dispatcher;
 * either condition shows a message dialog on Main and stops. Otherwise it suspends on
 * askConfirmation, shows a loading dialog, clones on IO and returns to Main to dismiss it,
 * optionally open the summary screen and report through CloneCallback. All dialogs except the
 * loading one are shown in MainApplication.currentActivity, which must be a FragmentActivity.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineCloningParams
import com.garbenor.service.migraine.MigraineServiceFactory
import app.dialog.ActionDialogFragment
import app.dialog.FullScreenDialogFragment
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.garbenor.migraineapp.R
import services.migraine.MigraineEvent

object MigraineCloningUtil {

    /**
     * Does nothing if the current activity is not a FragmentActivity, so the message can be
     * silently dropped; strings are resolved from the passed context, not from that activity.
     */
    private fun showMessageDialog(context: Context, messageId: Int) {
        val currentActivity = MainApplication.currentActivity
        val activity = currentActivity as? FragmentActivity ?: return
        ActionDialogFragment.singleButtonDialog(
            text = context.getString(messageId),
            buttonText = context.getString(R.string.okButton),
        ).show(activity.supportFragmentManager, null)
    }

    /**
     * Suspends until the user picks a button; the result comes from the button lambdas below,
     * or is false when no dialog can be shown.
     */
    private suspend fun askConfirmation(context: Context): Boolean = suspendCancellableCoroutine { continuation ->
        val currentActivity = MainApplication.currentActivity
        val activity = currentActivity as? FragmentActivity
        activity?.let {
            val dialog = ActionDialogFragment.twoButtonsDialog(
                context.getString(R.string.cloneConfirmTitle),
                context.getString(R.string.cloneConfirmMessage),
                leftButtonText = context.getString(R.string.cancelButton),
                rightButtonText = context.getString(R.string.confirmButton),
                leftListener = { continuation.resume(false) },
                rightListener = { continuation.resume(true) }
            )
            // Back presses and outside taps cannot dismiss the dialog, so once it is shown the
            // suspended call resumes only through one of the two buttons.
            dialog.isCancelable = false
            dialog.show(it.supportFragmentManager, null)
        } ?: continuation.resume(false)
    }

    suspend fun cloneMigraine(
        context: Context,
        event: MigraineEvent,
        callback: CloneCallback?,
        openSummaryAfterSuccess: Boolean = true,
    ): Unit? {
        // Both guard exits return Unit without calling the callback, so callers learn nothing
        // about these outcomes through CloneCallback.
        if (event.endTime == null) {
            withContext(Dispatchers.Main) {
                showMessageDialog(context, R.string.noEndTimeMessage)
            }
            return Unit
        }

        val ongoingEvent = withContext(Dispatchers.IO) {
            MigraineServiceFactory.migraineService.lastOngoingMigraine
        }
        if (ongoingEvent != null) {
            withContext(Dispatchers.Main) {
                showMessageDialog(context, R.string.ongoingMigraineMessage)
            }
            return Unit
        }

        return withContext(Dispatchers.Main) {
            val confirmed = askConfirmation(context)
            if (!confirmed) {
                // On decline the callback reports cancelled with no success and no event; with a
                // null callback this returns null.
                return@withContext callback?.onCloneFinished(true, false, null)
            }

            // The loading dialog depends on the passed context being a FragmentActivity, unlike
            // the other dialogs, which use the current activity; otherwise cloning runs with no
            // loading indicator.
            val loadingDialog: FullScreenDialogFragment? = if (context is FragmentActivity) {
                FullScreenDialogFragment().apply {
                    show(context.supportFragmentManager, "Cloning loading")
                }
            } else null

            withContext(Dispatchers.IO) {
                val clonedMigraine = MigraineServiceFactory.migraineService.cloneMigraine(
                    event,
                    MigraineCloningParams.default()
                )
                withContext(Dispatchers.Main) {
                    loadingDialog?.dismiss()
                    // The summary opens only for a non-null clone and when requested, but the
                    // callback below runs in every case.
                    if (clonedMigraine != null && openSummaryAfterSuccess) {
                        UiUtils.showMigraineSummaryScreenAndClearBackstack(
                            context,
                            clonedMigraine,
                            "just-cloned-migraine-summary-screen",
                        )
                    }
                    // Success is derived only from whether the service returned a non-null clone.
                    callback?.onCloneFinished(false, clonedMigraine != null, clonedMigraine)
                }
            }
        }
    }

    /**
     * In the calls shown here, cancelled is true only together with success false and a null
     * event.
     */
    interface CloneCallback {
        fun onCloneFinished(cancelled: Boolean, success: Boolean, migraineEvent: MigraineEvent?)
    }
}
