/*
 * Keeps one shared registry of analytics trackers, keyed by tracking type, and passes every event,
 * screen view, migraine change and user update on to them. Each routing method with a vararg of
 * tracking types sends only to the trackers registered for those types and quietly skips types
 * that have none. When the vararg is empty, it sends to every registered tracker. setTrackers must
 * run first, because until then the registry is empty and every call does nothing.
 */
package analytics

import android.content.Context
import com.garbenor.android.common.analytics.AnalyticsTrackingType

object Analytics {
    private val trackers = mutableMapOf<AnalyticsTrackingType, AnalyticsTracker>()

    @JvmStatic
    fun sendEventToAnalytics(
        screenName: String?,
        category: String?,
        label: String?,
        action: String?
    ) {
        // Passes null attributes and no tracking types, so every registered tracker receives the
        // event.
        sendEventToAnalytics(screenName, category, label, action, null)
    }

    @JvmStatic
    fun sendEventToAnalytics(context: Context, label: String?) {
        // The caller's label lands in the action slot while "button_press" fills the label slot,
        // and the screen name is the runtime class name of the context, e.g. "MainActivity" for
        // that activity.
        sendEventToAnalytics(context::class.java.simpleName, "ui_action", "button_press", label)
    }

    @JvmStatic
    fun sendEventToAnalytics(context: Context, label: String?, attributes: Map<String, String?>?) {
        sendEventToAnalytics(context::class.java.simpleName, "ui_action", "button_press", label, attributes)
    }

    @JvmStatic
    fun sendScreenToAnalytics(screenName: String?) {
        // A screen view is an event whose label is "screen_open", with no category, action or
        // attributes.
        sendEventToAnalytics(screenName, null, "screen_open", null, null)
    }

    @JvmStatic
    fun logMigraineEventChanges(
        originalTracking: AnalyticsMigraineEvent?,
        updatedTracking: AnalyticsMigraineEvent,
        vararg trackingUtils: AnalyticsTrackingType
    ) {
        // An empty vararg means broadcast to all trackers rather than to none.
        if (trackingUtils.isNotEmpty()) {
            for (trackingUtil in trackingUtils) {
                trackers[trackingUtil]?.trackChanges(originalTracking, updatedTracking)
            }
        } else {
            for (trackingUtil in trackers.values) {
                trackingUtil.trackChanges(originalTracking, updatedTracking)
            }
        }
    }

    @JvmStatic
    fun logEventWithProperties(
        eventName: String?,
        eventParams: Map<String, Any?>?,
        vararg trackingUtils: AnalyticsTrackingType
    ) {
        if (trackingUtils.isNotEmpty()) {
            for (trackingUtil in trackingUtils) {
                trackers[trackingUtil]?.sendEvent(eventName, eventParams)
            }
        } else {
            for (trackingUtil in trackers.values) {
                trackingUtil.sendEvent(eventName, eventParams)
            }
        }
    }

    @JvmStatic
    fun sendEventToAnalytics(
        screenName: String?,
        category: String?,
        label: String?,
        action: String?,
        attributes: Map<String, String?>?,
        vararg trackingUtils: AnalyticsTrackingType
    ) {
        if (trackingUtils.isNotEmpty()) {
            for (trackingUtil in trackingUtils) {
                trackers[trackingUtil]?.trackWithAttributes(
                    screenName,
                    category,
                    label,
                    action,
                    attributes
                )
            }
        } else {
            for (trackingUtil in trackers.values) {
                trackingUtil.trackWithAttributes(screenName, category, label, action, attributes)
            }
        }
    }

    /**
     * User changes are always broadcast, because this method takes no tracking-type filter.
     */
    @JvmStatic
    fun updateUser(user: AnalyticsUser) {
        for (trackingUtil in trackers.values) {
            trackingUtil.updateUser(user)
        }
    }

    @JvmStatic
    fun clearUser() {
        for (trackingUtil in trackers.values) {
            trackingUtil.clear()
        }
    }

    /**
     * Clearing first means types missing from the new map stop receiving events, and an empty map
     * turns tracking off entirely; the entries are copied, so later changes to the caller's map
     * have no effect.
     */
    fun setTrackers(trackingUtils: Map<AnalyticsTrackingType, AnalyticsTracker>) {
        trackers.clear()
        trackers.putAll(trackingUtils)
    }
}
