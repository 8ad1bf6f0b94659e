/*
 * Request body pairing an app id with a device id.
 */
package services.migraine.rest.client.request

data class ConnectionRequestDto(
    val appId: String,
    val deviceId: String
)
