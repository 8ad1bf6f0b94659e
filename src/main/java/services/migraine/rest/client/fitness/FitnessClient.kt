/*
 * Sends Health Connect data and connection state to the fitness REST service for one user and this
 * device. Each call reads the device id from DeviceInfo and the app id from Messages, builds a
 * request object and hands it to FitnessServiceRestAPI. Connection reads, status updates and
 * permission updates all use the same user, device and HEALTH_CONNECT path segments, while events
 * go out as one batch per call.
 */
package services.migraine.rest.client.fitness

import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import healthconnect.HealthConnectEvent
import services.migraine.rest.client.request.HealthConnectEventRequest
import services.migraine.rest.client.request.HealthConnectEventsRequest
import services.migraine.rest.client.request.UpdateConnectionStatusRequest
import services.migraine.rest.client.response.HealthConnectConnectionStatusResponse

class FitnessClient(
        private val fitnessServiceRestAPI: FitnessServiceRestAPI,
        private val deviceInfoFetcher: DeviceInfo
) {

    suspend fun getConnectionStatus(userId: Long): HealthConnectConnectionStatusResponse {
        return fitnessServiceRestAPI.getConnectionStatus(userId, deviceInfoFetcher.getDeviceId(), CONNECTION_TYPE)
    }

    /**
     * Sends the single event as a one-element batch through the same endpoint that
     * saveFitnessEvents uses.
     */
    suspend fun saveFitnessEvent(userId: Long, event: HealthConnectEvent) {
        fitnessServiceRestAPI.saveFitnessEvents(userId, HealthConnectEventsRequest(listOf(event.toRequest(userId))))
    }

    /**
     * An empty list still sends a request, carrying no events.
     */
    suspend fun saveFitnessEvents(userId: Long, eventList: List<HealthConnectEvent>) {
        val request = HealthConnectEventsRequest(eventList.map { it.toRequest(userId) })
        fitnessServiceRestAPI.saveFitnessEvents(userId, request)
    }

    /**
     * Times are sent as epoch milliseconds, so a start two seconds after the epoch becomes 2000. A
     * missing end time is sent as null, and the enum type is sent by its name.
     */
    private fun HealthConnectEvent.toRequest(userId: Long): HealthConnectEventRequest {
        return HealthConnectEventRequest(
            id,
            userId,
            Messages.getString(MESSAGES_APP_ID),
            deviceInfoFetcher.getDeviceId(),
            type.name,
            startTime.toEpochMilli(),
            endTime?.toEpochMilli(),
            value,
            secondaryValue,
        )
    }

    suspend fun updateConnectionStatus(userId: Long, connected: Boolean, granted: List<String>) {
        // The device id must not be null here, because the !! below throws NullPointerException
        // before any request is sent.
        val deviceId = deviceInfoFetcher.getDeviceId()
        val request = UpdateConnectionStatusRequest(
            userId,
            Messages.getString(MESSAGES_APP_ID),
            deviceId!!,
            CONNECTION_TYPE,
            connected,
            granted,
            System.currentTimeMillis()
        )
        fitnessServiceRestAPI.updateConnectionStatus(
            userId,
            deviceId,
            CONNECTION_TYPE,
            request
        )
    }

    /**
     * Unlike updateConnectionStatus, the connected flag is derived here: an empty granted list
     * reports disconnected. The timestamp is also sent as null.
     */
    suspend fun updatePermissions(userId: Long, granted: List<String>) {
        val deviceId = deviceInfoFetcher.getDeviceId()
        val request = UpdateConnectionStatusRequest(
            userId, Messages.getString(MESSAGES_APP_ID),
            deviceId!!,
            CONNECTION_TYPE,
            granted.isNotEmpty(),
            granted,
            null
        )
        fitnessServiceRestAPI.updateConnectionStatus(
            userId,
            deviceId,
            CONNECTION_TYPE,
            request
        )
    }

    companion object {
        private const val CONNECTION_TYPE = "HEALTH_CONNECT"
        private const val MESSAGES_APP_ID = "MigraineService.appId"
    }
}
