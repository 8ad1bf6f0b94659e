/*
 * Wipes on-device user data as one logout step, running on the IO dispatcher. It cancels
 * notifications on Main, then clears the Braze cache, the analytics user, both databases, shared
 * preferences and React Native async storage, in that order. Three preference values are read
 * before the wipe and written back after it. Any exception other than cancellation stops the
 * remaining steps and becomes a failure result.
 */
package com.garbenor.migraineapp.util.logout.steps

import android.app.NotificationManager
import android.content.Context
import analytics.Analytics
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.db.AppDatabase
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.SharedPrefsBackup
import com.garbenor.migraineapp.util.extensions.reactContextOrNull
import com.garbenor.migraineapp.util.logout.ExecuteLogoutStepResult
import com.garbenor.migraineapp.util.logout.LogoutAction
import com.garbenor.service.migraine.MigraineService
import com.reactnativecommunity.asyncstorage.AsyncStorageModule
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearLocalDataLogoutStep(
    private val context: Context,
    private val migraineService: MigraineService,
    private val appDatabase: AppDatabase
) : LogoutAction {

    override suspend fun logout(): ExecuteLogoutStepResult = withContext(Dispatchers.IO) {
        try {
            // Read before anything is cleared, then passed to
            // SharedPrefsBackup.clearAllSharedPrefsFiles.
            val userId = migraineService.userId

            // Only the notification cancel is moved to the Main dispatcher; every later call runs
            // back on IO.
            withContext(Dispatchers.Main) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
            }

            BrazeManager.instance.clearCache()
            Analytics.clearUser()
            MainApplication.getDatabaseHelper().clearDatabase()
            appDatabase.clearAllTables()
            Analytics.sendEventToAnalytics(context, "database-cleared-on-logout")
            preserveAndClearSharedPrefs(context, userId)
            clearRnAsyncStorage()

            ExecuteLogoutStepResult.success()
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation keeps propagating instead of being reported as a
            // failed step.
            if (e is CancellationException) throw e
            ExecuteLogoutStepResult.failure(e)
        }
    }

    /**
     * Keeps the previous login email, login type and deviceId across the full wipe. A key that was
     * absent reads as null, and putString with null removes it, so absent stays absent. The login
     * type is skipped when it is empty.
     */
    private fun preserveAndClearSharedPrefs(context: Context, userId: Long) {
        val prefs = PreferenceUtils.getDefaultSharedPreferences(context)
        val lastEmail = prefs.getString("PREF_PREVIOUS_LOGIN_EMAIL", null)
        val lastType = prefs.getString("PREF_PREVIOUS_LOGIN_TYPE", null)
        val deviceId = prefs.getString("deviceId", null)
        SharedPrefsBackup.clearAllSharedPrefsFiles(context, userId)
        // The inner apply block fills the editor, and the trailing apply() saves the changes
        // without waiting for the write to finish.
        prefs.edit().apply {
            putString("PREF_PREVIOUS_LOGIN_EMAIL", lastEmail)
            if (!lastType.isNullOrEmpty()) {
                putString("PREF_PREVIOUS_LOGIN_TYPE", lastType)
            }
            putString("deviceId", deviceId)
        }.apply()
    }

    private fun clearRnAsyncStorage() {
        // When there is no React context, nothing is cleared. The clear callback is neither
        // awaited nor checked, so a failed clear never turns the step into a failure.
        context.reactContextOrNull()
            ?.getNativeModule(AsyncStorageModule::class.java)
            ?.clear { /* result is ignored */ }
    }
}
