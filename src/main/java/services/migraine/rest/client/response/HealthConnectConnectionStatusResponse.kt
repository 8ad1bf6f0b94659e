package services.migraine.rest.client.response

import serialization.ServerFieldName

/**
 * The server's field "connected" maps to isConnected. Wire names come from the annotations, not
 * from the property names.
 */
data class HealthConnectConnectionStatusResponse(
    @ServerFieldName("userId") val userId: Long,
    @ServerFieldName("appId") val appId: String,
    @ServerFieldName("deviceId") val deviceId: String,
    @ServerFieldName("connectionType") val connectionType: String,
    @ServerFieldName("connected") val isConnected: Boolean,
)
