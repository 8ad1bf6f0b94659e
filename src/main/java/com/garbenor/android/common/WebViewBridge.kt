/*
 * Exposes methods that page JavaScript in a WebView can call to show toasts, send local
 * broadcasts, open activities and record analytics events for the host activity. JSON arguments
 * are parsed by Gson into string-keyed maps through the private TypeToken subclasses and wrapped
 * in a NotificationIntent, whose requestIntent is broadcast or started.
 */
package com.garbenor.android.common

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import analytics.Analytics
import broadcast.BroadcastManagers
import com.garbenor.service.notification.NotificationIntent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import utils.StringUtils

class WebViewBridge(private val activity: Activity) {
    @JavascriptInterface
    fun showToast(text: String?) {
        showToast(text, null)
    }

    /**
     * A duration above 2 gives a long toast: "3" gives LENGTH_LONG, while "2" or non-numeric "abc"
     * (read as 0.0) gives LENGTH_SHORT. Null or empty text shows nothing.
     */
    @JavascriptInterface
    fun showToast(text: String?, duration: String?) {
        if (!StringUtils.isNullOrEmpty(text)) {
            val dur: Int
            if (!StringUtils.isNullOrEmpty(duration)) {
                dur = if ((duration!!.toDoubleOrNull() ?: 0.0) > 2) {
                    Toast.LENGTH_LONG
                } else {
                    Toast.LENGTH_SHORT
                }
            } else {
                dur = Toast.LENGTH_SHORT
            }
            Toast.makeText(activity, text, dur).show()
        }
    }

    /**
     * Returns false instead of starting when no activity handles the intent, since startActivity
     * throws in that case.
     */
    private fun startActivityIfResolvable(intent: Intent): Boolean {
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Without JSON only the action is broadcast; otherwise the JSON object becomes the
     * NotificationIntent params. Malformed JSON makes Gson throw, uncaught here.
     */
    @JavascriptInterface
    fun createMigraine(action: String?, jsonString: String?) {
        if (null == jsonString) {
            BroadcastManagers.getLocalBroadcastManager()
                .send(activity, Intent(action))
        } else {
            val token: TypeToken<Map<String, *>> = CreateMigraineParamsType()

            val params = Gson().fromJson<MutableMap<String, Any>>(jsonString, token.type)
            val intent = NotificationIntent(action, params)
            BroadcastManagers.getLocalBroadcastManager()
                .send(activity, intent.requestIntent)
        }
    }

    /**
     * Same path as createMigraine, with its own TypeToken subclass.
     */
    @JavascriptInterface
    fun invokeAction(action: String?, jsonString: String?) {
        if (null == jsonString) {
            BroadcastManagers.getLocalBroadcastManager()
                .send(activity, Intent(action))
        } else {
            val token: TypeToken<Map<String, *>> = InvokeActionParamsType()

            val params = Gson().fromJson<MutableMap<String, Any>>(jsonString, token.type)
            val intent = NotificationIntent(action, params)
            BroadcastManagers.getLocalBroadcastManager()
                .send(activity, intent.requestIntent)
        }
    }

    @JavascriptInterface
    fun openScreen(className: String, jsonString: String?): Boolean {
        var className = className
        // className could be fully-qualified name
        if (!className.startsWith(activity.packageName)) {
            // With package com.x, "ui.Main" becomes "com.x.ui.Main".
            className = activity.packageName + "." + className
        }
        // Both null and the text "null" build an Intent whose action is the class name.
        if (listOf<String?>(null, "null")
                .contains(jsonString)
        ) {
            val intent = Intent(className)
            return startActivityIfResolvable(intent)
        } else {
            val token: TypeToken<*> = OpenScreenParamsType()

            val mapParams = Gson().fromJson<Map<String, Any>>(jsonString, token.type)

            val intent = NotificationIntent(className, mapParams)
            return startActivityIfResolvable(intent.requestIntent)
        }
    }

    /**
     * Returns false only for null or empty JSON or a missing "action"; send failures inside the
     * try are logged and still return true.
     */
    @JavascriptInterface
    fun recordAnalyticsEvent(jsonString: String?): Boolean {
        val token: TypeToken<Map<String, Any>> = AnalyticsEventParamsType()
        val data = Gson().fromJson<MutableMap<String, Any>?>(jsonString, token.type)
            ?: // doesn't looks like we received correct json
            return false

        if (data["action"] == null) {
            // param "action" is missed / null
            return false
        }
        val action = data["action"] as String
        try {
            val extras = data["extras"] as MutableMap<String, Any?>?
            var notificationId = activity.intent
                .getLongExtra("notification_id", -1L)
            // Copies notification_id from the launching intent unless already present, so 17
            // becomes "17" and a missing extra (-1) becomes "UNKNOWN_NOTIFICATION_ID"; nothing is
            // added without extras.
            if (extras != null && !extras.keys.contains("notification_id")) {
                extras["notification_id"] = if (notificationId
                    == -1L
                )
                    "UNKNOWN_NOTIFICATION_ID"
                else
                    notificationId.toString()
            }
            // Gson reads numbers in an untyped map as Double, so 5 is sent as "5.0"; null values
            // stay null.
            Analytics.sendEventToAnalytics(activity, action, extras?.mapValues { it.value?.toString() })

            Log.d(WebViewBridge::class.java.toString(), "Event $action is sent to Analytics, params: $extras")
        } catch (e:Exception) {
            Log.d(WebViewBridge::class.java.toString(), "Failed to send analytics event due to ${Log.getStackTraceString(e)}")
        }

        return true
    }

    /**
     * Each empty subclass keeps its generic map type available at runtime for Gson.
     */
    private class CreateMigraineParamsType : TypeToken<Map<String, *>>()

    private class InvokeActionParamsType : TypeToken<Map<String, *>>()

    private class OpenScreenParamsType : TypeToken<Map<String, *>>()

    private class AnalyticsEventParamsType : TypeToken<Map<String, Any>>()
}
