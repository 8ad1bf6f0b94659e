package services.migraine.rest.client.request

import y6.c_2

/**
 * Property id is tagged "eventId" while other tags match their names; only end time and both
 * measurements may be null.
 */
data class HealthConnectEventRequest(
    @c_2("eventId") val id: String,
    @c_2("userId") val userId: Long,
    @c_2("appId") val appId: String,
    @c_2("deviceId") val deviceId: String,
    @c_2("type") val type: String,
    @c_2("startTimeMillis") val startTimeMillis: Long,
    @c_2("endTimeMillis") val endTimeMillis: Long?,
    @c_2("hydrationInMilliliters") val hydrationInMilliliters: Double?,
    @c_2("heartRateVariabilityMillis") val heartRateVariabilityMillis: Double?
)
