/*
 * Runs the given logout actions one after another on the IO dispatcher and stops at the first one
 * that reports failure. While they run, a LOGOUT_RUNNING preference flag is set to true and,
 * unless silent, a progress dialog is shown. On finishing, the flag is reset and the dialog
 * dismissed on the main thread before the completion or error callback is invoked there.
 */
package com.garbenor.migraineapp.util.logout

import android.app.Activity
import android.content.Context
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.BooleanPreference
import com.garbenor.migraineapp.view.util.ProgressDialogHelper
import java.util.concurrent.CancellationException
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoutFlow(
  private val activity: Activity,
  private val steps: List<LogoutAction>,
) {
  interface CompletionCallback {
    fun onComplete()
  }

  interface ErrorCallback {
    fun onError(error: Exception)
  }

  private fun createLogoutRunningFlag(
    context: Context
  ): ReadWriteProperty<Any?, Boolean> = BooleanPreference(context, "LOGOUT_RUNNING", false, true)

  suspend fun start(isSilent: Boolean, onComplete: CompletionCallback, onError: ErrorCallback) {
    // The dialog is built on the main thread because it needs the activity's UI; silent runs get
    // null.
    val progressDialog = withContext(Dispatchers.Main) {
      if (isSilent) null else ProgressDialogHelper(activity)
    }

    var logoutRunningFlag by createLogoutRunningFlag(activity)

    withContext(Dispatchers.Main) {
      progressDialog?.show()
      logoutRunningFlag = true
    }

    withContext(Dispatchers.IO) {
      var hasFailed = false
      for (step in steps) {
        // An exception thrown by logout() itself leaves start without resetting the flag or
        // calling either callback.
        val executionResult = step.logout()
        if (!executionResult.isSuccessful) {
          hasFailed = true
          withContext(Dispatchers.Main) {
            logoutRunningFlag = false

            try {
              progressDialog?.dismiss()
            } catch (e: Exception) {
              // Cancellation is rethrown so coroutine cancellation keeps propagating;
              // IllegalArgumentException is only printed.
              if (e is CancellationException) {
                throw e
              } else if (e is IllegalArgumentException) {
                e.printStackTrace()
              } else {
                MainApplication.logException(TAG, e)
              }
            }

            // A failed result with no error still yields an exception, so onError never receives
            // null.
            onError.onError(executionResult.error ?: IllegalStateException("Unknown error!"))
          }
          // Later steps are skipped, and hasFailed keeps the success branch from also running.
          break
        }
      }

      // Every step succeeded
      if (!hasFailed) {
        // Also reached with an empty step list, which completes at once.
        withContext(Dispatchers.Main) {
          logoutRunningFlag = false

          try {
            progressDialog?.dismiss()
          } catch (e: Exception) {
            if (e is CancellationException) {
              throw e
            } else if (e is IllegalArgumentException) {
              e.printStackTrace()
            } else {
              MainApplication.logException(TAG, e)
            }
          }

          onComplete.onComplete()
        }
      }
    }
  }

  companion object {
    private const val TAG = "LogoutFlow"
  }
}
