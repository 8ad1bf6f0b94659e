/*
 * Runs the user logout: an optional confirmation dialog, then a LogoutFlow of sync, notification,
 * remote-service and local-data steps, launched on IO in the object's own coroutine scope. On
 * completion it notifies the React Native side and restarts at LauncherActivity in a cleared task.
 * A sync failure in a confirmed logout offers a database backup and then retries as a forced
 * logout. Other failures go to the shared error handler.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.db.AppDatabase
import com.garbenor.migraineapp.auth.GoogleSignInHelper
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.util.logout.LogoutFlow
import com.garbenor.migraineapp.util.logout.steps.AdhpSyncLogoutStep
import com.garbenor.migraineapp.util.logout.steps.ClearLocalDataLogoutStep
import com.garbenor.migraineapp.util.logout.steps.RemoteServicesLogoutStep
import com.garbenor.migraineapp.util.logout.steps.SyncLogoutStep
import com.garbenor.migraineapp.util.logout.steps.UnregisterNotificationsLogoutStep
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import analytics.Analytics
import app.dialog.ActionDialogFragment
import app.dialog.showSafely
import di.DependencyInjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.garbenor.migraineapp.R
import services.common.SyncFailedException
import kotlin.coroutines.CoroutineContext

object LogoutManager : CoroutineScope {
    /**
     * SupervisorJob keeps one failed logout coroutine from cancelling the scope, so later logouts
     * can still launch. coroutineContext below hands this scope to launch.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private const val TAG = "LogoutManager"

    @JvmStatic
    fun isLogoutRunning(context: Context): Boolean {
        // Reads the flag from default shared preferences. It is false when never stored, and this
        // object never writes it.
        val prefs = PreferenceUtils.getDefaultSharedPreferences(context)
        return prefs.getBoolean("LOGOUT_RUNNING", false)
    }

    // With showConfirmation the user is asked first; otherwise the logout is forced at once.
    @JvmStatic
    fun logout(activity: Activity, showConfirmation: Boolean) {
        // A forced logout skips the dialog and runs silently, so a later sync failure gets no
        // backup prompt.
        if (!showConfirmation) {
            logoutInternal(activity, forceLogout = true)
            return
        }
        // A confirmation request from an activity that is not a FragmentActivity cannot show the
        // dialog and ends here without logging out.
        val fragmentActivity = activity as? FragmentActivity ?: return
        ActionDialogFragment.twoButtonsDialog(
            fragmentActivity.getString(R.string.logoutDialogTitle),
            fragmentActivity.getString(R.string.logoutDialogMessage),
            fragmentActivity.getString(R.string.logoutDialogCancel),
            fragmentActivity.getString(R.string.logoutDialogConfirm)
        ) {
            logoutInternal(fragmentActivity, forceLogout = false)
        }.showSafely(fragmentActivity)
    }

    private fun logoutInternal(activity: Activity, forceLogout: Boolean) {
        val migraineService = MigraineServiceFactory.migraineService
        val googleSignInHelper = GoogleSignInHelper(activity)
        val db: AppDatabase by DependencyInjection.inject(AppDatabase::class.java)
        // Steps are handed over in this list order. The manager itself, being a CoroutineScope,
        // goes to the sync step along with its Adhp sub-step.
        val logoutFlow = LogoutFlow(
            activity, listOf(
                SyncLogoutStep(
                    activity, migraineService, this, listOf(
                        AdhpSyncLogoutStep()
                    )
                ),
                UnregisterNotificationsLogoutStep(activity, migraineService),
                RemoteServicesLogoutStep(activity, migraineService, googleSignInHelper),
                ClearLocalDataLogoutStep(activity, migraineService, db)
            )
        )
        // launch resolves against the supervisor scope's context, so the flow runs on IO under
        // that job.
        launch(Dispatchers.IO) {
            logoutFlow.start(
                isSilent = forceLogout,
                onComplete = object : LogoutFlow.CompletionCallback { override fun onComplete() {
                    RNEventEmitter.emitMenuLogout()
                    val launcherPage =
                        Intent(activity, LauncherActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(launcherPage)
                    activity.finish()
                } },
                onError = object : LogoutFlow.ErrorCallback { override fun onError(t: Exception) {
                    MainApplication.logException(TAG, t)
                    // Example: a confirmed logout whose sync throws SyncFailedException shows the
                    // backup dialog. The same failure in a forced logout is only logged.
                    if (t is SyncFailedException) {
                        if (!forceLogout) {
                            val fragmentActivity = activity as? FragmentActivity
                            if (fragmentActivity != null) {
                                ActionDialogFragment.twoButtonsDialog(
                                    fragmentActivity.getString(R.string.logoutFailedTitle),
                                    fragmentActivity.getString(R.string.logoutFailedMessage),
                                    fragmentActivity.getString(R.string.logoutFailedSkipBackup),
                                    fragmentActivity.getString(R.string.logoutFailedSendBackup), {
                                        // Skipping the backup only records an analytics event, and
                                        // no logout follows.
                                        Analytics.sendEventToAnalytics(
                                            fragmentActivity,
                                            "logout-fail-not-db-backup"
                                        )
                                    }, {
                                        Analytics.sendEventToAnalytics(
                                            fragmentActivity,
                                            "logout-fail-send-db-backup"
                                        )
                                        DatabaseBackup.backupSQLite(fragmentActivity)
                                        // Retrying as forced makes the flow silent and sends a
                                        // second sync failure past this dialog, so the prompt
                                        // cannot repeat.
                                        logoutInternal(fragmentActivity, forceLogout = true)
                                    }).showSafely(fragmentActivity)
                            }
                        }
                    } else {
                        // Any non-sync failure, forced or not, goes to the shared handler with the
                        // logout error message.
                        ErrorHandler.handleError(
                            activity,
                            t,
                            handleUnauthorizedRedirection = false,
                            errorMessage = activity.getString(R.string.logoutErrorMessage)
                        )
                    }
                } }
            )
        }
    }

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
