/*
 * Builds analytics events as JSON and sends them to an AnalyticsService stream on a background
 * coroutine. trackWithAttributes assembles the record on the calling thread from a random event
 * id, the event type, a timestamp, device parameters and user parameters, and then launches the
 * send. trackJson turns a JSON object into a map of string attributes and passes it through
 * trackWithAttributes.
 */
package com.garbenor.migraineapp.tracking

import analytics.AnalyticsTracker
import com.garbenor.migraineapp.controller.MainApplication
import di.DependencyInjection
import analytics.kinesis.AnalyticsService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import analytics.AnalyticsUser
import org.json.JSONException
import org.json.JSONObject
import resources.R
import java.util.UUID

class KinesisTrackingUtil : AnalyticsTracker(), CoroutineScope {
    /**
     * With SupervisorJob, one failed send does not cancel the scope, and IO runs the network call
     * off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Resolved only when the first record is sent through analyticsService.
     */
    private val analyticsServiceLazy =
        DependencyInjection.inject(AnalyticsService::class.java) //lazy initialization of Kinesis

    private val analyticsService: AnalyticsService
        get() = analyticsServiceLazy.value

    override fun updateUser(patient: AnalyticsUser) {
        // no-op
    }

    override fun trackWithAttributes(
        screen: String?,
        section: String?,
        eventType: String?,
        action: String?,
        attributes: Map<String, String?>?
    ) {
        // Any failure while the record is being built logs the error and drops the event before
        // anything is launched.
        val json = try {
            val userParams = buildUserParams(
                MainApplication.currentPatient(),
                screen, section, action, attributes
            )
            val jsonObject = JSONObject()
            jsonObject.put("event_id", "${UUID.randomUUID()}")
            jsonObject.put("event", sanitizeKey(eventType, 40))
            jsonObject.put("timestamp", System.currentTimeMillis())
            //from MainApplication
            val context = MainApplication.currentContext()
            if (context != null) {
                val deviceParams = buildDeviceParams(context)
                // Device params are written before user params, so a user param with the same key
                // replaces the device value.
                for ((key, value) in deviceParams) {
                    jsonObject.put(key, value)
                }
            } else {
                Logger.instance.forTag("ANALYTICS")
                    .info("No context yet, sending the event without device context")
            }
            //from analyticsTracker
            for ((key, value) in userParams) {
                jsonObject.put(key, value)
            }
            jsonObject.toString()
        } catch (e: Exception) {
            Logger.instance.forTag("ANALYTICS").error(e)
            return
        }

        // Sends are fire-and-forget: errors are logged inside the coroutine and never reach the
        // caller.
        launch {
            try {
                analyticsService.sendRecord(json, "migraine_buddy_analytics_prod")
            } catch (e: Exception) {
                Logger.instance.forTag("ANALYTICS").error(e)
            }
        }
    }

    override fun clear() {
        // no-op
    }

    override fun trackJson(eventName: String?, jsonObject: JSONObject?) {
        val jsonMap: MutableMap<String, String> = HashMap()
        if (jsonObject != null) {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A key whose value cannot be read as a string is logged and left out, and the
                // other keys still go through.
                try {
                    jsonMap[key] = jsonObject.getString(key)
                } catch (ex: JSONException) {
                    Logger.instance.forTag("ANALYTICS").error(ex)
                }
            }
        }
        // With no current context the event is dropped. The current activity's simple class name
        // is used as the screen, or null if there is no current activity.
        val currentContext = MainApplication.currentContext() ?: return
        val currentActivity = MainApplication.currentActivity()
        trackWithAttributes(
            currentActivity?.javaClass?.simpleName,
            currentContext.getString(R.string.action_bar_analytics_section),
            currentContext.getString(R.string.event_type),
            eventName,
            jsonMap
        )
    }

    companion object
}
