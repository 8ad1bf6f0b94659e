package services.migraine.rest.client.request

import serialization.ServerFieldName

/**
 * Connection status update for a device; isConnected carries the server field name "connected",
 * and activatedAtMillis may be null.
 */
data class UpdateConnectionStatusRequest(
    @field:ServerFieldName("userId")
    val userId: Long,
    @field:ServerFieldName("appId")
    val appId: String,
    @field:ServerFieldName("deviceId")
    val deviceId: String,
    @field:ServerFieldName("connectionType")
    val connectionType: String,
    @field:ServerFieldName("connected")
    val isConnected: Boolean,
    @field:ServerFieldName("permissions")
    val permissions: List<String>,
    @field:ServerFieldName("activatedAtMillis")
    val activatedAtMillis: Long?
)
