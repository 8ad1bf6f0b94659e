/*
 * Carries one app-and-device connection status update; Gson maps each Kotlin property to the JSON
 * key named in its annotation.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

/**
 * The property isConnected uses the JSON key "connected", and activatedAtMillis is the only
 * nullable field.
 */
data class UpdateConnectionStatusRequest(
    @field:SerializedName("userId")
    val userId: Long,
    @field:SerializedName("appId")
    val appId: String,
    @field:SerializedName("deviceId")
    val deviceId: String,
    @field:SerializedName("connectionType")
    val connectionType: String,
    @field:SerializedName("connected")
    val isConnected: Boolean,
    @field:SerializedName("permissions")
    val permissions: List<String>,
    @field:SerializedName("activatedAtMillis")
    val activatedAtMillis: Long?
)
