/*
 * Answers the generic bridge actions broadcast from the in-app browser. The base class's onReceive
 * checks the intent, then hands the action string to handleAction, which matches it
 * case-insensitively against fixed names and calls one private handler. Most handlers log an
 * analytics event, do their work, and reply by broadcasting the request's success intent, either
 * bare or carrying a small keyed map under the CALLBACK_PARAMS extra. Query handlers fill that map
 * with a single value such as a token, an id or a permission state. Other handlers start
 * activities, change the current window's flags or pass a URL to the command factory. The scanner
 * handlers pass the success intent on to the scanner activity, and the config refresh replies
 * later from ConfigRefreshCallback.
 */
package app.jsbridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import analytics.Analytics
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.InappBrowserError
import com.garbenor.service.notification.NotificationIntent
import com.garbenor.migraineapp.command.Command
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.CompletionListener
import com.garbenor.migraineapp.util.PermissionHelper
import com.garbenor.migraineapp.util.PlayStoreUtils
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.activity.BarcodeScannerActivity
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.migraineapp.view.util.ScanCodeType
import com.garbenor.service.migraine.MigraineServiceFactory
import java.io.Serializable
import java.util.HashMap
import org.apache.commons.collections4.MapUtils

/**
 * Receiver that handles the generic bridge actions sent from the in-app browser to the native app.
 */
class AppBridgeReceiver : BridgeActionReceiver() {

    /**
     * associate builds a new insertion-ordered LinkedHashMap from the entries, so the analytics
     * call gets its own map object rather than the one cast from the intent bundle.
     */
    private fun copyToLinkedMap(map: Map<String, Any>): Map<String, Any> {
      return map.entries.associate { it.key to it.value }
    }

    /**
     * Reads the token from the migraine service when the request arrives and replies with it under
     * AUTH_TOKEN; no bundle input is read, so this handler needs no rejectMissingIntentInfo check.
     */
    private fun sendAuthToken(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-auth-token")
        val migraineAPI = MigraineServiceFactory.migraineService
        val properties =
            mapOf(
                    "AUTH_TOKEN" to migraineAPI.getAuthToken())

        val closeCallbackIntent = hlBrowserIntent.successIntent
        // The keyed map rides in the success intent as one Serializable extra; the device-id,
        // advertising-id and permission queries use this same CALLBACK_PARAMS shape, so the page
        // reads every answer the same way.
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
    }

    /**
     * Replies with the fetcher's device id under the DEVICE_ID key, in the same single-entry map
     * shape as the other queries.
     */
    private fun sendDeviceId(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-device-id")
        val properties =
            mapOf(
                    "DEVICE_ID" to (DeviceInfo.getDeviceInfoFetcher(context).deviceId))

        val closeCallbackIntent = hlBrowserIntent.successIntent
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
  }

    private fun sendDeviceInfo(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-device-info")

        val device = DeviceInfo.getDeviceInfoFetcher(context).buildDevice()
        val closeCallbackIntent = hlBrowserIntent.successIntent
        // Unlike the map-based replies, the object from buildDevice goes into CALLBACK_PARAMS
        // directly, so whoever reads the success intent gets the device object itself, not a keyed
        // map.
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", device)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
    }

    /**
     * Same reply shape as sendAuthToken, with the value taken from the migraine service's
     * advertisingId() and keyed ADVERTISING_ID.
     */
    private fun sendAdvertisingId(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-advertising-id")

        val migraineAPI = MigraineServiceFactory.migraineService
        val properties =
            mapOf("ADVERTISING_ID" to migraineAPI.advertisingId())

        val closeCallbackIntent = hlBrowserIntent.successIntent
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
    }

    private fun sendNotificationPermission(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-notification-permission")

        // Turns the system's notifications-enabled flag into a string: notifications turned off
        // for the app give GET_NOTIFICATION_PERMISSION = DENIED, turned on give GRANTED.
        val notificationPermission =
            when ( NotificationManagerCompat.from(context).areNotificationsEnabled()) {
              true -> "GRANTED"
              else -> "DENIED"
            }
        val properties =
            mapOf("GET_NOTIFICATION_PERMISSION" to notificationPermission)

        val closeCallbackIntent = hlBrowserIntent.successIntent
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
  }

    /**
     * Logs an event defined by the page. A null bundle is answered with ERROR_NO_EXTRA_INTENT_INFO
     * by rejectMissingIntentInfo. After that, the event NAME and its optional PROPERTIES map go to
     * the analytics logger, and a bare success is sent.
     */
    private fun logCustomBrazeEvent(context: Context, hlBrowserIntent: NotificationIntent) {
        if (rejectMissingIntentInfo(context, hlBrowserIntent)) return

        @Suppress("UNCHECKED_CAST")
      val properties = hlBrowserIntent.notificationBundle as Map<String, Any>
        // An empty bundle is answered with ERROR_EXTRA_INFO_PARAMETER_MISSING, and no event is
        // logged; no reason string is passed, unlike the base class's errors.
        if (MapUtils.isEmpty(properties)) {
            BridgeUtils.sendBroadcastError(
                    context,
                    hlBrowserIntent,
                    InappBrowserError.ERROR_ID.ERROR_EXTRA_INFO_PARAMETER_MISSING.innerErrorId,
                    "ERROR_EXTRA_INFO_PARAMETER_MISSING",
                    null,
                    null)
            return
        }

        // A missing NAME reaches the logger as null. A present PROPERTIES map is copied before
        // logging, and a missing one is passed as null.
        val eventName = properties["NAME"] as String?
        @Suppress("UNCHECKED_CAST")
      val eventProperties = properties["PROPERTIES"] as Map<String, Any>?
        Analytics.logEventWithProperties(eventName, eventProperties?.let { copyToLinkedMap(it) })

        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
    }

    /**
     * Shared by the three scanner actions, which differ only in ScanCodeType (BARCODE, QR_CODE or
     * BARCODE_QR_CODE). The success intent is built into the activity's start intent, and no
     * broadcast is sent here.
     */
    private fun openBarcodeScanner(context: Context, hlBrowserIntent: NotificationIntent, type: ScanCodeType) {
        Analytics.sendEventToAnalytics(context, "js-bridge-open-barcode-scanner")

        val intent =
            BarcodeScannerActivity.createStartIntent(
                context, hlBrowserIntent.successIntent,
                type)
        // Starting an activity from a non-activity context, such as the one a broadcast receiver
        // gets, requires FLAG_ACTIVITY_NEW_TASK. This assignment replaces, rather than adds to,
        // any flags createStartIntent set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Opens the store through the application context, not the receiver context, and replies
     * success right away without waiting on the store.
     */
    private fun openNativeStore(context: Context, hlBrowserIntent: NotificationIntent) {
    Analytics.sendEventToAnalytics(context, "js-bridge-open-store")
    val appContext = MainApplication.getAppContext()

    // Requires MainApplication's app context to be set; the !! throws a NullPointerException
    // otherwise, before any reply is sent.
    PlayStoreUtils.openPlayStore(appContext!!)

    BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
  }

    /**
     * Treats the bundle's URL entry as an in-app command URI and runs the command it resolves to.
     * Any exception thrown while building or starting the command is logged under a fixed tag, and
     * success is still sent afterwards.
     */
    private fun openUrl(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-open-url")

        @Suppress("UNCHECKED_CAST")
      val properties = hlBrowserIntent.notificationBundle as Map<String, Any>
        val url = properties["URL"] as String?

        try {
            val migraineApp = MainApplication.Companion
            var appContext: Context? = context
            // Swaps in the current activity only when the receiver context is not an activity and
            // one is current; with no current activity the receiver context is kept.
            if (context !is Activity && migraineApp.getCurrentActivity() != null) {
                appContext = migraineApp.getCurrentActivity()
            }
            // When commandFromUriString returns null, nothing runs; errors the command reports
            // through its listener go to CommandCallback.onError.
            CommandFactory.instance.commandFromUriString(appContext, url)?.run(CommandCallback())
        } catch (e: Exception) {
            MainApplication.logException("JSAppManagerBroadcastReceiver", e)
        }

        // Sent whether the command ran, threw or was null, so this reply does not tell the page
        // that the URL was opened.
        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
  }

    /**
     * Requests the camera permission from the current activity when it isn't granted yet.
     *
     * @param context receiver context
     * @param hlBrowserIntent intent data
     */
    private fun requestCameraPermission(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-request-camera-permission")

        // Prompts only when the permission is missing and an activity is current. Success is sent
        // at once in every case, before the user answers, so the outcome has to be read later with
        // GET_CAMERA_PERMISSION_ACTION.
        if (!PermissionHelper.isCameraPermissionEnabled(context)) {
            val mainActivity = MainApplication.getCurrentActivity()
            if (mainActivity != null) {
                PermissionHelper.requestCameraPermission(mainActivity)
            }
        }

        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
    }

    /**
     * Opens the app settings so the user can enable notifications.
     * @param context receiver context
     * @param hlBrowserIntent intent data
     */
    private fun requestNotificationPermission(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-request-notification-permission")

        // The user changes the setting on the system screen, so the success reply does not wait
        // for them; the new state is read with GET_NOTIFICATION_PERMISSION_ACTION.
        PermissionHelper.openAppSettings(context)
        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
    }

    /**
     * Keeps the screen on only while the in-app browser activity is current, by adding
     * FLAG_KEEP_SCREEN_ON to its window. When another activity or none is current, nothing
     * changes, yet success is still sent.
     */
    private fun disableScreenLock(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-disable-screen-lock")
        val migraineApp = MainApplication.Companion
        if (migraineApp.getCurrentActivity() is MBInAppBrowserActivity) {
            val mbInAppBrowserActivity = migraineApp.getCurrentActivity()!!
            mbInAppBrowserActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
    }

    /**
     * Reverse of disableScreenLock: it clears FLAG_KEEP_SCREEN_ON so the in-app browser's screen
     * can time out again. It likewise answers success even when that activity is not current.
     */
    private fun enableScreenLock(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-enable-screen-lock")
        val migraineApp = MainApplication.Companion
        if (migraineApp.getCurrentActivity() is MBInAppBrowserActivity) {
            val mbInAppBrowserActivity = migraineApp.getCurrentActivity()!!
            mbInAppBrowserActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        BridgeUtils.sendBroadcastSuccess(context, hlBrowserIntent.successIntent)
    }

    /**
     * Same GRANTED/DENIED mapping as the notification query, keyed GET_CAMERA_PERMISSION; it only
     * reports the state and never prompts.
     */
    private fun sendCameraPermission(context: Context, hlBrowserIntent: NotificationIntent) {
        Analytics.sendEventToAnalytics(context, "js-bridge-get-camera-permission")

        val cameraPermission =
            when (PermissionHelper.isCameraPermissionEnabled(context)) {
              true -> "GRANTED"
              else -> "DENIED"
            }

        val properties =
            mapOf(
                    "GET_CAMERA_PERMISSION" to cameraPermission)

        val closeCallbackIntent = hlBrowserIntent.successIntent
        closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
        BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
    }

    /**
     * Listener for commands started by openUrl. Start and completion are ignored; errors are
     * reported against the application context, not the receiver's.
     */
    private class CommandCallback : Command.CommandListener {
        override fun onExecute(command: Command) {
        }

        override fun onCompleted(command: Command) {
        }

        override fun onError(e: Exception, command: Command) {
            val migraineApp = MainApplication.Companion
            migraineApp.reportException(migraineApp.getAppContext(), e)
        }
    }

    /**
     * Sends no analytics event and no reply itself; the success broadcast comes from
     * ConfigRefreshCallback, and only once fetchServerConfig calls onComplete.
     */
    private fun refreshRemoteConfigs(context: Context, hlBrowserIntent: NotificationIntent) {
        ServerConfigManager.fetchServerConfig(context, ConfigRefreshCallback(hlBrowserIntent, context))
    }

    /**
     * Names match case-insensitively, so get_auth_token reaches sendAuthToken. The first matching
     * branch wins, and an action with no branch ends silently, with neither success nor error.
     * Keep these branches and ACTIONS in step.
     */
    override fun handleAction(context: Context, action: String, hlBrowserIntent: NotificationIntent) {
        when {
            action.equals("GET_AUTH_TOKEN", ignoreCase = true) -> {
                sendAuthToken(context, hlBrowserIntent)
            }
            action.equals("GET_NOTIFICATION_PERMISSION_ACTION", ignoreCase = true) -> {
                sendNotificationPermission(context, hlBrowserIntent)
            }
            action.equals("REQUEST_NOTIFICATION_PERMISSION_ACTION", ignoreCase = true) -> {
                requestNotificationPermission(context, hlBrowserIntent)
            }
            action.equals("OPEN_URL", ignoreCase = true) -> {
                openUrl(context, hlBrowserIntent)
            }
            action.equals("DEVICE_IDENTIFIER", ignoreCase = true) -> {
                sendDeviceId(context, hlBrowserIntent)
            }
            action.equals("ADDITIONAL_DEVICE_INFO", ignoreCase = true) -> {
                sendDeviceInfo(context, hlBrowserIntent)
            }
            action.equals("CUSTOM_BRAZE_EVENT", ignoreCase = true) -> {
                logCustomBrazeEvent(context, hlBrowserIntent)
            }
            action.equals("OPEN_NATIVE_STORE_ACTION", ignoreCase = true) -> {
                openNativeStore(context, hlBrowserIntent)
            }
            action.equals("ADVERTISING_ID", ignoreCase = true) -> {
                sendAdvertisingId(context, hlBrowserIntent)
            }
            action.equals("OPEN_BARCODE_SCANNER", ignoreCase = true) -> {
                openBarcodeScanner(context, hlBrowserIntent, ScanCodeType.BARCODE)
            }
            action.equals("OPEN_QR_CODE_SCANNER", ignoreCase = true) -> {
                openBarcodeScanner(context, hlBrowserIntent, ScanCodeType.QR_CODE)
            }
            action.equals("OPEN_BARCODE_QR_CODE_SCANNER", ignoreCase = true) -> {
                openBarcodeScanner(context, hlBrowserIntent, ScanCodeType.BARCODE_QR_CODE)
            }
            action.equals("GET_CAMERA_PERMISSION_ACTION", ignoreCase = true) -> {
                sendCameraPermission(context, hlBrowserIntent)
            }
            action.equals("REQUEST_CAMERA_PERMISSION_ACTION", ignoreCase = true) -> {
                requestCameraPermission(context, hlBrowserIntent)
            }
            action.equals("ENABLE_SCREEN_LOCK", ignoreCase = true) -> {
                enableScreenLock(context, hlBrowserIntent)
            }
            action.equals("DISABLE_SCREEN_LOCK", ignoreCase = true) -> {
                disableScreenLock(context, hlBrowserIntent)
            }
            action.equals("REFRESH_REMOTE_CONFIGS", ignoreCase = true) -> {
                refreshRemoteConfigs(context, hlBrowserIntent)
            }
        }
    }

  /**
   * Keeps the request's intent and context alive until the config fetch completes, since the reply
   * can only be built then.
   */
  private class ConfigRefreshCallback : CompletionListener {
    private val hlBrowserIntent: NotificationIntent
    private val context: Context

    constructor(hlBrowserIntent: NotificationIntent, context: Context) {
      this.hlBrowserIntent = hlBrowserIntent
      this.context = context
    }

    /**
     * CONFIG_UPDATED is always true here, so it signals that the fetch finished, not whether any
     * setting changed.
     */
    override fun onComplete() {
      val properties =
        mapOf("CONFIG_UPDATED" to true)

      val closeCallbackIntent = hlBrowserIntent.successIntent
      closeCallbackIntent.putExtra("CALLBACK_PARAMS", properties as Serializable)
      BridgeUtils.sendBroadcastSuccess(context, closeCallbackIntent)
    }
  }

    companion object {
        /** The actions handleAction answers; the in-app browser registers this receiver for each. */
        @JvmField
        val ACTIONS = listOf(
            "GET_AUTH_TOKEN",
            "GET_NOTIFICATION_PERMISSION_ACTION",
            "REQUEST_NOTIFICATION_PERMISSION_ACTION",
            "OPEN_URL",
            "DEVICE_IDENTIFIER",
            "ADDITIONAL_DEVICE_INFO",
            "CUSTOM_BRAZE_EVENT",
            "OPEN_NATIVE_STORE_ACTION",
            "ADVERTISING_ID",
            "OPEN_BARCODE_SCANNER",
            "OPEN_QR_CODE_SCANNER",
            "OPEN_BARCODE_QR_CODE_SCANNER",
            "GET_CAMERA_PERMISSION_ACTION",
            "REQUEST_CAMERA_PERMISSION_ACTION",
            "ENABLE_SCREEN_LOCK",
            "DISABLE_SCREEN_LOCK",
            "REFRESH_REMOTE_CONFIGS"
        )
    }
}
