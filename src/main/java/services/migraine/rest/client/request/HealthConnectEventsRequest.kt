/*
 * Wraps a list of health events under the JSON key events.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

data class HealthConnectEventsRequest(
    @SerializedName("events") val events: List<HealthConnectEventRequest>
)
