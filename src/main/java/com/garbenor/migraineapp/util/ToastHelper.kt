/*
 * Shows a short toast with the given message, but only while the app is in the foreground, the
 * message is not blank and a current context exists; any exception is logged, not thrown.
 */
package com.garbenor.migraineapp.util

import android.widget.Toast
import com.garbenor.migraineapp.controller.MainApplication
import toast.ToastUtils

object ToastHelper {

    fun showToast(message: String) {
        val app = MainApplication.Companion
        if (app.isAppInForeground()) {
            if (message.isBlank()) return
            try {
                val toastObj =
                    ToastUtils.getToastInstance(app.getCurrentContext() ?: return, message, Toast.LENGTH_SHORT)
                toastObj.show()
            } catch (e: Exception) {
                val TAG = ToastHelper::class.java.simpleName
                app.logException(TAG, e)
            }
        }
    }

}
