package services.migraine.rest.client.request

import y6.c_2

/**
 * Wraps a batch of events in one object under the tag "events".
 */
data class HealthConnectEventsRequest(
    @c_2("events") val events: List<HealthConnectEventRequest>
)
