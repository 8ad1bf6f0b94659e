/*
 * Helpers shared by the bridge receivers. Two lenient readers pull a typed value out of a payload
 * map, and two senders put success or error replies on the local broadcast manager.
 */
package app.jsbridge

import android.content.Context
import android.content.Intent
import broadcast.BroadcastManagers
import com.garbenor.android.common.InappBrowserError
import com.garbenor.service.notification.NotificationIntent
import com.garbenor.migraineapp.controller.MainApplication
import utils.StringUtils

/**
 * General Utility class for App Bridge
 */
object BridgeUtils {

  /**
   * Takes a Boolean as is, or compares a string case-insensitively with true, so TRUE gives true
   * and yes gives false. A missing key, an empty string or any other type gives defaultValue.
   */
  @JvmStatic
  fun safeGetBooleanFromPayload(context: Context?, map: Map<String, Any>, key: String?, defaultValue: Boolean): Boolean {
    return try {
      when (val value = map[key]) {
        is String -> if (!StringUtils.isNullOrEmpty(value)) value.equals("true", ignoreCase = true) else defaultValue
        is Boolean -> value
        else -> defaultValue
      }
    } catch (ex: Exception) {
      MainApplication.reportException(context, ex)
      defaultValue
    }
  }

  /**
   * Numbers are truncated by toInt, so 2.9 gives 2; numeric strings are parsed. A string such as
   * abc throws NumberFormatException, which is reported and turns into defaultValue.
   */
  @JvmStatic
  fun safeGetIntegerFromPayload(context: Context?, map: Map<String, Any>, key: String?, defaultValue: Int): Int {
    return try {
      when (val value = map[key]) {
        is String -> if (!StringUtils.isNullOrEmpty(value)) value.toInt() else defaultValue
        is Number -> value.toInt()
        else -> defaultValue
      }
    } catch (ex: Exception) {
      MainApplication.reportException(context, ex)
      defaultValue
    }
  }

  /**
   * Packs code, name, reason and details into an InappBrowserError and broadcasts the error intent
   * that NotificationIntent builds from it.
   */
  @JvmStatic
  fun sendBroadcastError(context: Context?,
                         hlBrowserIntent: NotificationIntent,
                         errorCode: Int,
                         errorName: String?,
                         reason: String?,
                         errorDetails: Map<String, Any>?) {
    val migraineError = InappBrowserError()
    migraineError.errorCode = errorCode
    migraineError.errorName = errorName
    migraineError.reason = reason
    migraineError.errorDetails = errorDetails
    BroadcastManagers.getLocalBroadcastManager().sendBroadcast(
      context,
      hlBrowserIntent.getErrorIntent(migraineError)
    )
  }

  @JvmStatic
  fun sendBroadcastSuccess(context: Context?, intent: Intent?) {
    val broadcastManager = BroadcastManagers.getLocalBroadcastManager()
    broadcastManager.sendBroadcast(context, intent)
  }

}
