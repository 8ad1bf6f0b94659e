/*
 * Declares the Retrofit calls of the fitness service. Each call suspends and throws HttpException
 * when the reply is not 2xx.
 */
package services.migraine.rest.client.fitness

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import services.migraine.rest.client.request.HealthConnectEventsRequest
import services.migraine.rest.client.request.UpdateConnectionStatusRequest
import services.migraine.rest.client.response.HealthConnectConnectionStatusResponse

interface FitnessServiceRestAPI {
    /**
     * The leading slash resolves against the host root, so any path in the base URL is dropped.
     */
    @GET("/fitness/connections/{userId}/{deviceId}/{connectionType}")
    suspend fun getConnectionStatus(
        @Path("userId") userId: Long,
        @Path("deviceId") deviceId: String,
        @Path("connectionType")connectionType: String
    ): HealthConnectConnectionStatusResponse

    /**
     * Nothing is returned, so success means no exception was thrown.
     */
    @POST("/fitness/events/{userId}")
    suspend fun saveFitnessEvents(
        @Path("userId") userId: Long,
        @Body request: HealthConnectEventsRequest
    )

    /**
     * This uses the same path as getConnectionStatus and differs only by the POST method and the
     * body.
     */
    @POST("/fitness/connections/{userId}/{deviceId}/{connectionType}")
    suspend fun updateConnectionStatus(
        @Path("userId") userId: Long,
        @Path("deviceId") deviceId: String,
        @Path("connectionType") connectionType: String,
        @Body request: UpdateConnectionStatusRequest
    )
}
