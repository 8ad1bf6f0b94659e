/*
 * Sends analytics events and user identity to Firebase Analytics. trackJson flattens a JSON object
 * into string attributes and passes them to trackWithAttributes, which gets the required user id,
 * builds and trims the parameters with the shared AnalyticsTracker helpers, and logs one event.
 * updateUser sets the user id and signup_date on the FirebaseAnalytics instance, and clear sets
 * both to null. Each path returns without effect when the application context is null.
 */
package com.garbenor.migraineapp.tracking

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import analytics.AnalyticsTracker
import resources.R
import com.garbenor.migraineapp.controller.MainApplication
import analytics.AnalyticsUser
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class FirebaseTracker : AnalyticsTracker {
    constructor () : super()

    override fun clear() {
        val context = MainApplication.getApplicationContext() ?: return
        FirebaseAnalytics.getInstance(context).let {
            it.setUserId(null)
            it.setUserProperty("signup_date", null)
        }
    }

    /**
     * Sends custom event to firebase.
     */
    override fun trackJson(
        action: String?,
        json: JSONObject?
    ) {
        // Only top-level keys are copied, and a key whose getString throws JSONException is
        // skipped without logging.
        val map = HashMap<String, String>()
        var keys: Iterator<String>? = json?.keys()
        var key: String
        while(keys!=null && keys.hasNext()) {
            key = keys!!.next()
            try {
                map.put(key, json!!.getString(key))
            } catch (ignore: JSONException) {
            }
        }

        val context = MainApplication.getApplicationContext() ?: return
        val currentActivity = MainApplication.getCurrentActivity()
        // The screen name is the simple class name of the current activity, or null when there is
        // none; the category and event name come from string resources.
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
        val params = Bundle()

        // If the user id cannot be obtained, the error is logged and no event is sent.
        val userId = try {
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
                40,
                100,
                25
            )

            for (entry in paramsMap) {
                params.putString(entry.key, entry.value)
            }
            // The event name is passed to sanitizeKey with 40, the same value passed first to
            // limitAttributes.
            @Suppress("NAME_SHADOWING") val eventName = sanitizeKey(eventName, 40)
            // A null context makes this throw, and the catch below logs the exception instead of
            // sending.
            val context = MainApplication.getApplicationContext()!!
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
        } catch (t: Exception) {
            Logger.tag("ANALYTICS").e(t)
        }
    }

    /**
     * Updates Firebase user info.
     */
    override fun updateUser(patient: AnalyticsUser) {
        val context = MainApplication.getApplicationContext() ?: return
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // This call is not inside a try block, so any exception from getRequiredUserId reaches the
        // caller.
        firebaseAnalytics.setUserId(MainApplication.getRequiredUserId())
        // The value is whole seconds since the epoch: 1,700,000,000,999 ms becomes "1700000000",
        // and a null signupDate sends null.
        firebaseAnalytics.setUserProperty(
            "signup_date",
            patient.signupDate?.let { (it.time / 1000).toString() }
        )
    }

    companion object {}
}
