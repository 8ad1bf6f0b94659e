/*
 * Records analytics events through the Pinpoint manager held by MainApplication. trackJson turns a
 * JSON object's top-level values into string attributes and passes them to trackWithAttributes.
 * That method first writes the required user id onto the current endpoint profile, then builds and
 * trims the attributes with the shared AnalyticsTracker helpers, records one event, and submits
 * the queue at once. clear and updateUser are empty, so the user id reaches Pinpoint only as a
 * side effect of tracking.
 */
package com.garbenor.migraineapp.tracking

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfileUser
import analytics.AnalyticsTracker
import resources.R
import com.garbenor.migraineapp.controller.MainApplication
import analytics.AnalyticsUser
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

class PinpointTracker : AnalyticsTracker() {
    /**
     * Sets the endpoint's user to a new one that carries only the required user id, then pushes
     * the updated profile; this runs on every tracked event.
     */
    private fun updateEndpointUser(pinpointManager: PinpointManager) {
        val pinpointTargetingClient = pinpointManager.getTargetingClient()
        val endpointProfile = pinpointTargetingClient.currentEndpoint()
        val endpointProfileUser = EndpointProfileUser()
        endpointProfileUser.setUserId(MainApplication.getRequiredUserId())
        endpointProfile.setUser(endpointProfileUser)
        pinpointTargetingClient.updateEndpointProfile(endpointProfile)
    }

    override fun clear() {
    }

    override fun trackJson(
        action: String?,
        json: JSONObject?
    ) {
        /* put top level properties as attributes */
        val map = HashMap<String, String>()
        var keys: Iterator<String>? = json?.keys()
        var key: String
        while(keys!=null && keys.hasNext()) {
            key = keys!!.next()
            try {
                map.put(key, json!!.getString(key))
            } catch (e: JSONException) {
                // A value that getString rejects is logged here and then skipped, unlike the
                // Firebase tracker, which skips it silently.
                Logger.tag("ANALYTICS").e(e)
            }
        }

        val context = MainApplication.getApplicationContext() ?: return
        val currentActivity = MainApplication.getCurrentActivity()
        @Suppress("DEPRECATION") trackWithAttributes(
            currentActivity?.javaClass?.simpleName,
            context.getString(R.string.analyticsCategory),
            context.getString(R.string.analyticsEventName), action, map
        )
    }

    override fun trackWithAttributes(
        screenName: String?,
        category: String?,
        eventName: String?,
        action: String?,
        attributes: Map<String, String?>?
    ) {
        // Without a manager, nothing is tracked and nothing is logged.
        val pinpointManager = MainApplication.getPinpointManager() ?: return

        val userId = try {
            // If updating the endpoint or getting the user id fails, the error is logged and the
            // event is dropped.
            updateEndpointUser(pinpointManager)
            MainApplication.getRequiredUserId()
        } catch (t: Exception) {
            Logger.tag("ANALYTICS").e(t)
            return
        }

        try {
            val paramsMap = limitAttributes(
                buildUserParams(
                    userId,
                    screenName,
                    category,
                    action,
                    attributes
                ),
                50,
                200,
                40
            )
            @Suppress("NAME_SHADOWING") val eventName = sanitizeKey(eventName, 50)
            val pinEvent = pinpointManager.getAnalyticsClient().createEvent(eventName)
            for (entry in paramsMap) {
                pinEvent.addAttribute(entry.key, entry.value)
            }
            // Recording the event before submitEvents puts it in the batch sent now instead of
            // leaving it for a later submission.
            pinpointManager.getAnalyticsClient().recordEvent(pinEvent)
            pinpointManager.getAnalyticsClient().submitEvents()
        } catch (t: Exception) {
            Logger.tag("ANALYTICS").e(t)
        }
    }

    override fun updateUser(patient: AnalyticsUser) {
    }

    companion object {}
}
