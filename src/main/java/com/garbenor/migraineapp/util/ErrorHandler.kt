/*
 * Every error is logged with the context's class name, then dropped if the context is an
 * ActivityHost that is not visible. Otherwise a ConnectionException shows a snackbar, a
 * NotAuthorizedException can log the user out and open the auth screen with a toast, and anything
 * else toasts the given message or a generic one. The overloads differ only in their defaults.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import analytics.Analytics
import app.resources.R
import com.garbenor.javax.ws.rs.NotAuthorizedException
import com.garbenor.migraineapp.auth.AuthRootActivity
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.util.ActivityHost
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sendbird.SendBirdServiceFactory
import services.common.ConnectionException

object ErrorHandler {
    @JvmStatic
    fun handleException(context: Context, error: Throwable) = handleError(context, error)

    @JvmStatic
    fun handleError(context: Context, error: Throwable, errorMessage: String?) {
        handleError(context, error, true, errorMessage)
    }

    @JvmStatic
    @JvmOverloads
    fun handleError(
        context: Context,
        error: Throwable,
        handleUnauthorizedRedirection: Boolean = true,
        errorMessage: String? = null
    ) {
        MainApplication.logException(context.javaClass.name, error)
        // Logging comes before this check, so errors from hidden screens are still recorded but
        // never shown.
        if (context is ActivityHost && !context.isVisible) {
            return
        }
        if (error is ConnectionException) {
            val message = context.getString(R.string.common_unable_connect)
            SnackbarHelper.showSnackbar(message)
        } else if (error is NotAuthorizedException) {
            // With redirection turned off, an unauthorized error shows nothing.
            if (handleUnauthorizedRedirection) {
                logoutAndRedirectToAuth(context)
                val message = context.getString(R.string.unauthorized_error_snackbar)
                ToastHelper.showToast(message)
            }
        } else {
            val message = errorMessage
                ?: context.getString(R.string.common_error_while_processing)
            ToastHelper.showToast(message)
        }
    }

    private fun logoutAndRedirectToAuth(context: Context) {
        // The chat connection and the service session are torn down before the current screen
        // finishes and the auth screen starts.
        SendBirdServiceFactory.getSendBirdService().unregisterNotificationAndDisconnectUserIfUnauthorized(null)
        MigraineServiceFactory.migraineService.logout(false)
        if (context is Activity) {
            context.finish()
        }
        val intent = AuthRootActivity.createStartIntent(context)
        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP closes activities above
        // an existing auth screen in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK))
        context.startActivity(intent)
        Analytics.sendEventToAnalytics(context, "request-return-unauthorized")
    }
}
