/*
 * Holds a connection status record decoded by Gson, mapping the JSON key "connected" onto the
 * Kotlin property isConnected.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

data class HealthConnectConnectionStatusResponse(
    @SerializedName("userId") val userId: Long,
    @SerializedName("appId") val appId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("connectionType") val connectionType: String,
    @SerializedName("connected") val isConnected: Boolean,
)
