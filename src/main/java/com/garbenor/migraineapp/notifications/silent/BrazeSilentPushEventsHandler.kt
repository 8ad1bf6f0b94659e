/*
 * Listens for Braze push-received broadcasts and acts only on silent pushes whose nested "extra"
 * bundle holds an "mb_event" key. onReceive filters with isSilentPushEvent, then parses the event
 * name and payload into a SilentPushEvent. A USER_CONFIG_UPDATED event triggers a server config
 * fetch. A missing or unrecognised name maps to UNKNOWN and nothing happens.
 */
package com.garbenor.migraineapp.notifications.silent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garbenor.migraineapp.util.ServerConfigManager

class BrazeSilentPushEventsHandler : BroadcastReceiver() {

    companion object

    private class SilentPushEvent(
        val name: SilentPushEventName,
        val data: SilentPushPayload
    )

    enum class SilentPushEventName {
        UNKNOWN,
        USER_CONFIG_UPDATED
    }

    interface SilentPushPayload {
        companion object PayloadFactory {
            /**
             * Every branch returns the single EMPTY instance, and so does a null payload, so the
             * payload string never becomes data.
             */
            fun create(eventName: SilentPushEventName, payload: String?): SilentPushPayload {
                return payload?.let {
                    when (eventName) {
                        SilentPushEventName.USER_CONFIG_UPDATED -> EmptyPayload.EMPTY
                        SilentPushEventName.UNKNOWN -> EmptyPayload.EMPTY
                    }
                } ?: EmptyPayload.EMPTY
            }
        }

        /**
         * The private constructor makes EMPTY the only instance.
         */
        class EmptyPayload private constructor() : SilentPushPayload {
            companion object {
                val EMPTY = EmptyPayload()
            }
        }
    }

    private fun getPushExtras(intent: Intent): Bundle? {
        // The push keys are read from the bundle stored under "extra", not from the top-level
        // extras.
        return intent.extras?.getBundle("extra")
    }

    private fun parseSilentPushEvent(intent: Intent): SilentPushEvent {
        return SilentPushEvent(
            name = parseEventName(intent),
            data = parsePayload(intent)
        )
    }

    private fun parseEventName(intent: Intent): SilentPushEventName {
        return try {
            val pushExtras = getPushExtras(intent)
            // A missing key throws so that the catch below maps it to UNKNOWN. valueOf is
            // case-sensitive, so "user_config_updated" also ends as UNKNOWN.
            val eventName = pushExtras?.getString("mb_event") ?: throw IllegalStateException()
            SilentPushEventName.valueOf(eventName)
        } catch (e: Exception) {
            SilentPushEventName.UNKNOWN
        }
    }

    private fun parsePayload(intent: Intent): SilentPushPayload {
        val pushExtras = getPushExtras(intent)
        val mbPayload = pushExtras?.getString("mb_payload")
        // The event name is parsed a second time here from the same intent, so it gives the same
        // result as the name in parseSilentPushEvent.
        return SilentPushPayload.PayloadFactory.create(parseEventName(intent), mbPayload)
    }

    private fun isSilentPushEvent(intent: Intent): Boolean {
        // Both the Braze received action and the "mb_event" key are required. A push without the
        // key is a visible notification and is ignored here.
        return intent.action == "com.braze.push.intent.NOTIFICATION_RECEIVED" &&
                getPushExtras(intent)?.containsKey("mb_event") == true
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (!isSilentPushEvent(intent)) {
            return
        }

        val event = parseSilentPushEvent(intent)

        when (event.name) {
            SilentPushEventName.USER_CONFIG_UPDATED -> {
                ServerConfigManager.fetchServerConfig(context)
            }
            SilentPushEventName.UNKNOWN -> {}
        }
    }
}
