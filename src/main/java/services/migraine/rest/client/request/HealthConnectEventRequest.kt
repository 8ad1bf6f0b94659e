/*
 * One health event for upload, serialized by Gson and batched in HealthConnectEventsRequest.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

/**
 * Property id is sent as eventId; start time is required, while end time, hydration and heart rate
 * variability may be null.
 */
data class HealthConnectEventRequest(
    @SerializedName("eventId") val id: String,
    @SerializedName("userId") val userId: Long,
    @SerializedName("appId") val appId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("type") val type: String,
    @SerializedName("startTimeMillis") val startTimeMillis: Long,
    @SerializedName("endTimeMillis") val endTimeMillis: Long?,
    @SerializedName("hydrationInMilliliters") val hydrationInMilliliters: Double?,
    @SerializedName("heartRateVariabilityMillis") val heartRateVariabilityMillis: Double?
)
