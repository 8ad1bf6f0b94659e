/*
 * Hosts the "AuthRoot" React Native component, paints the window with the auth background colour,
 * and handles a launch from the signup reminder notification by logging an analytics event and
 * dismissing the reminder. A native full-screen loading dialog is tracked in one nullable field.
 * Showing and hiding both post to the UI thread, so callers on any thread may request them, and
 * the field keeps at most one dialog alive at a time. onDestroy hides the dialog before the
 * superclass teardown, and activity results go to MBAuthManager before the superclass sees them.
 */
package com.garbenor.migraineapp.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import analytics.Analytics
import app.dialog.FullScreenDialogFragment
import app.dialog.LoadingDialogHost
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.notifications.SignupReminderNotifierImpl
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.util.auth.MBAuthManager
import logging.Logger

/**
 * Activity hosting the AuthRoot React Native component, with a native loading dialog that can be
 * shown and hidden on request.
 */
class AuthRootActivity : HLReactActivity(), LoadingDialogHost {

    /**
     * Non-null only while a dialog this activity created is shown; it is checked by
     * showLoadingDialog and cleared by hideLoadingDialog.
     */
    private var loadingDialog: DialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.decorView?.setBackgroundColor(ContextCompat.getColor(this, R.color.authBackground))

        // If started by clicking on the signup reminder, dismiss the reminder and log an event.
        if (intent.getBooleanExtra("signup.remider.open_activity", false)) {
            Analytics.sendEventToAnalytics(this, "signup-reminder-click-notification")
            SignupReminderNotifierImpl.dismissSignupReminder()
        }
    }

    override fun getMainComponentName(): String {
        return "AuthRoot"
    }

    override fun showLoadingDialog() {
        runOnUiThread {
            try {
                // Repeated show requests do nothing until hideLoadingDialog resets the field, so
                // dialogs never stack.
                if (loadingDialog != null) {
                    return@runOnUiThread
                }
                loadingDialog = FullScreenDialogFragment()
                loadingDialog?.show(supportFragmentManager, "LoadingDialog")
                Logger.debug("showLoadingLottieDialog")
            } catch (e: Exception) {
                MainApplication.logException(TAG, e)
            }
        }
    }

    override fun hideLoadingDialog() {
        runOnUiThread {
            try {
                loadingDialog?.dismiss()
                // Resetting the field lets the next showLoadingDialog create a fresh dialog
                // instead of returning early.
                loadingDialog = null
                Logger.debug("hideLoadingLottieDialog")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: Exception) {
                MainApplication.logException(TAG, e)
            }
        }
    }

    override fun onDestroy() {
        try {
            // onDestroy runs on the main thread, where runOnUiThread executes the block at once,
            // so the dialog is dismissed before super.onDestroy.
            hideLoadingDialog()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before the superclass so MBAuthManager sees results of flows it started from
        // this activity.
        MBAuthManager.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val TAG = "AuthRootActivity"

        @JvmStatic
        fun createStartIntent(context: Context) = Intent(context, AuthRootActivity::class.java)
    }
}
