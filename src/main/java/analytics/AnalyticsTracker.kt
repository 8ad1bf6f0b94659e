/*
 * Forms the base for every analytics backend. Subclasses supply the user handling, the raw JSON
 * sending and the attribute-based tracking. The base class turns changes to a migraine event into
 * either an attack-start or an attack-end event. It also converts generic parameter maps into a
 * JSONObject before handing them to trackJson. Subclasses can use protected helpers that build
 * user and device parameter maps and trim keys and attributes through KeySanitizer.
 */
package analytics

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.garbenor.android.common.DeviceInfo
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import app.locale.LocaleUtils

abstract class AnalyticsTracker {

    abstract fun updateUser(user: AnalyticsUser)
    abstract fun clear()

    // Reports an attack start for a new event, or an attack end once an existing event gets its end time
    open fun trackChanges(
        existingTracking: AnalyticsMigraineEvent?,
        updatedTracking: AnalyticsMigraineEvent
    ) {
        // Worked cases: with no existing event the code carries on; an existing event that already
        // has an end time returns; an existing open event whose update is still open also returns.
        // So a migraine is reported once when it is created and once when it first gets an end
        // time, and a new event that already has an end time sends only the end event.
        if (existingTracking != null && (existingTracking.endTime != null || updatedTracking.endTime == null)) return
        if (updatedTracking.endTime != null) {
            sendFullEvent(updatedTracking)
        } else {
            sendPartialEvent(updatedTracking)
        }
    }

    /**
     * Returns the manifest version name, or null after logging if the package lookup fails.
     */
    private fun getAppVersion(context: Context): String? {
        try {
            val pInfo: PackageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.instance.tag("ANALYTICS").error(e)
        }
        return null
    }

    /**
     * user_id is always present, and blank screen, category and label values are left out.
     * Attributes are added last, so an attribute named "label" replaces the label value.
     */
    protected open fun buildUserParams(
        userId: String,
        screenName: String?,
        category: String?,
        label: String?,
        attributes: Map<String, String?>?
    ): Map<String, String?> {
        val map = mutableMapOf<String, String?>()
        map["user_id"] = userId
        screenName?.takeIf { it.isNotBlank() }?.let {
            map["screen_name"] = it
        }
        category?.takeIf { it.isNotBlank() }?.let { map["category"] = it }
        label?.takeIf { it.isNotBlank() }?.let { map["label"] = it }
        if (attributes != null) {
            map.putAll(attributes)
        }
        return map
    }

    /**
     * app_version may be null when getAppVersion fails, and the other values come from the device
     * and the default locale.
     */
    protected fun buildDeviceParams(context: Context): Map<String, Any?> = mapOf(
        "client_id" to DeviceInfo.getDeviceInfoFetcher(context).deviceId,
        "platform" to "android",
        "app_version" to getAppVersion(context),
        "os_version" to Build.VERSION.RELEASE,
        "model" to Build.MODEL,
        "locale" to LocaleUtils.getDefaultLocale()
    )

    protected fun sanitizeKey(str: String?, keyLength: Int): String {
        return KeySanitizer.sanitizeKey(str, keyLength)
    }

    protected open fun sendFullEvent(updatedTracking: AnalyticsMigraineEvent) {
        // The end event repeats the start time so that one event describes the whole attack.
        sendEvent(AnalyticsConstants.METAPHYSICAL_EVENT_ATTACK_END, mapOf(
            AnalyticsConstants.METAPHYSICAL_EVENT_START_TIME to (updatedTracking.startTime),
            AnalyticsConstants.METAPHYSICAL_EVENT_END_TIME to updatedTracking.endTime,
            AnalyticsConstants.METAPHYSICAL_EVENT_CLIENT_MIGRAINE_ID to updatedTracking.clientId
        ))
    }


    protected open fun sendPartialEvent(updatedTracking: AnalyticsMigraineEvent) {
        sendEvent(AnalyticsConstants.METAPHYSICAL_EVENT_ATTACK_START, mapOf(
            AnalyticsConstants.METAPHYSICAL_EVENT_START_TIME to updatedTracking.startTime,
            AnalyticsConstants.METAPHYSICAL_EVENT_CLIENT_MIGRAINE_ID to updatedTracking.clientId
        ))
    }

    /**
     * A null parameter map gives an empty JSON object. A value that JSONObject rejects, such as a
     * non-finite Double, is logged and skipped so the other keys are still sent. With Android's
     * org.json, putting a null value removes that key.
     */
    open fun sendEvent(eventName: String?, eventParams: Map<String, Any?>?) {
        val json = JSONObject()
        eventParams?.forEach { (key, value) ->
            try {
                json.put(key, value)
            } catch (e: JSONException) {
                Logger.instance.tag("ANALYTICS").error(e)
            }
        }
        trackJson(eventName, json)
    }

    abstract fun trackJson(eventName: String?, json: JSONObject?)

    abstract fun trackWithAttributes(
        screenName: String?,
        category: String?,
        label: String?,
        action: String?,
        attributes: Map<String, String?>?
    )

    /**
     * Uses the KeySanitizer rules for each key, truncates values to valueLength and keeps at most
     * maxNumber entries.
     */
    protected fun limitAttributes(
        attributes: Map<String, String?>,
        keyLength: Int,
        valueLength: Int,
        maxNumber: Int
    ): Map<String, String?> {
        return KeySanitizer.sanitizeAttributes(attributes, keyLength, valueLength, maxNumber)
    }

    companion object
}
