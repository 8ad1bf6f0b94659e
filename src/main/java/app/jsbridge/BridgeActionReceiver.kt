/*
 * Base for the bridge broadcast receivers. onReceive wraps the incoming intent and rejects a null
 * intent or an empty action by broadcasting an error through BridgeUtils. Otherwise it passes the
 * action string to the subclass's handleAction. Handlers that need the intent's notification
 * bundle call rejectMissingIntentInfo first.
 */
package app.jsbridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.resources.R
import com.garbenor.android.common.InappBrowserError
import com.garbenor.service.notification.NotificationIntent
import utils.StringUtils

/**
 * A common functionality for  a receiver that receives MB bridge payload and act on it.
 */
abstract class BridgeActionReceiver : BroadcastReceiver() {

    // Abstract method to be implemented by concrete classes
    abstract fun handleAction(context: Context, action: String, hlBrowserIntent: NotificationIntent)

    /**
     * Returns true after broadcasting ERROR_NO_EXTRA_INTENT_INFO when the bundle is null, so
     * callers return at once. False only means the bundle exists; it may still be empty.
     */
    fun rejectMissingIntentInfo(context: Context, hlBrowserIntent: NotificationIntent): Boolean {
        if (hlBrowserIntent.notificationBundle == null) {
            BridgeUtils.sendBroadcastError(
                context,
                hlBrowserIntent,
                InappBrowserError.ERROR_ID.ERROR_NO_EXTRA_INTENT_INFO.innerErrorId,
                "ERROR_NO_EXTRA_INTENT_INFO",
                context.getString(R.string.bridge_error_missing_required_parameter),
                null
            )
            return true
        } else {
            return false
        }
    }

    // Common logic for parsing intent and validating input
    override fun onReceive(context: Context, intent: Intent?) {
        // Built before the null check so that even a null intent yields an object to derive the
        // error intent from.
        val hlBrowserIntent = NotificationIntent(intent)

        if (intent == null) {
            BridgeUtils.sendBroadcastError(
                context,
                hlBrowserIntent,
                InappBrowserError.ERROR_ID.ERROR_NO_EXTRA_INTENT_INFO.innerErrorId,
                "ERROR_NO_EXTRA_INTENT_INFO",
                context.getString(R.string.bridge_error_missing_required_parameter),
                null
            )
            return
        }

        val action = intent.action
        // isNullOrEmpty covers both a missing and an empty action, which is why the !! below
        // cannot throw.
        if (StringUtils.isNullOrEmpty(action)) {
            BridgeUtils.sendBroadcastError(
                context,
                hlBrowserIntent,
                InappBrowserError.ERROR_ID.ERROR_ACTION_EMPTY.innerErrorId,
                "ERROR_ACTION_EMPTY",
                context.getString(R.string.bridge_error_missing_required_parameter),
                null
            )
            return
        }

        // Delegate the action handling to the subclass
        handleAction(context, action!!, hlBrowserIntent)
    }
}
