/*
 * Static entry points for Java and Kotlin callers, all forwarding to analytics.Analytics. Each one
 * sends either a context-and-label event or a screen, category, label and action event with a map
 * of string properties. Several overloads are aliases that make exactly the same call.
 */
package com.garbenor.migraineapp.tracking

import analytics.Analytics
import android.content.Context

/** The screens' way into analytics.Analytics, which sends to every registered tracker. */
object AnalyticsTracker {
    /** A button press on the screen of the context, named by the label. */
    @JvmStatic
    fun sendEventToAnalytics(context: Context, label: String?) = Analytics.sendEventToAnalytics(context, label)

    /**
     * This makes the same call as sendEventToAnalytics(context, label); track, trackEvent and both
     * context logEvent overloads differ only in name.
     */
    @JvmStatic
    fun track(context: Context, label: String?) = Analytics.sendEventToAnalytics(context, label)

    @JvmStatic
    fun trackEvent(context: Context, label: String?) = Analytics.sendEventToAnalytics(context, label)

    @JvmStatic
    fun logEvent(context: Context, label: String?) = Analytics.sendEventToAnalytics(context, label)

    /**
     * Passes the name and parameters through unchanged, including a null map.
     */
    @JvmStatic
    fun logEvent(eventName: String?, params: Map<String, String?>?) =
        Analytics.logEventWithProperties(eventName, params)

    /**
     * Analytics takes the label before the action, so the arguments are reordered here. The value
     * becomes the "value" property as text, for example 5 is sent as "5".
     */
    @JvmStatic
    fun sendEvent(screen: String?, category: String?, action: String?, label: String?, value: Long) =
        Analytics.sendEventToAnalytics(screen, category, label, action, mapOf("value" to value.toString()))

    /**
     * Works like sendEvent, except that a null value is sent as a null "value" property.
     */
    @JvmStatic
    fun sendEventToAnalytics(screen: String?, category: String?, action: String?, label: String?, value: Number?) =
        Analytics.sendEventToAnalytics(screen, category, label, action, mapOf("value" to value?.toString()))

    @JvmStatic
    fun track(
        category: String?,
        screen: String?,
        label: String?,
        action: String?,
        value: Long,
        trackingKey: String?,
        attributes: Map<String, String?>?
    ) {
        // Copies the attributes so the caller's map is not changed; a null map starts the copy
        // empty.
        val all = HashMap<String, String?>(attributes ?: emptyMap())
        // These two entries are set after the copy, so they override any "value" or "tracking_key"
        // the attributes already held.
        all["value"] = value.toString()
        all["tracking_key"] = trackingKey
        Analytics.sendEventToAnalytics(screen, category, label, action, all)
    }
}
