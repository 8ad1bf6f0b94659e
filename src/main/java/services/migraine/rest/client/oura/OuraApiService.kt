/*
 * Lists the Oura connection calls, each keyed by a String userId. Unlike the notification API,
 * every suspend method returns its response type directly, with no ApiResult around it.
 */
package services.migraine.rest.client.oura

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import services.migraine.rest.client.request.ConnectionRequestDto
import services.migraine.rest.client.response.OuraActivateResponse
import services.migraine.rest.client.response.OuraConnectionStatusResponse

/**
 * Define o contrato HTTP para falar com o servidor.
 */
interface OuraApiService {

    @POST("/oura/connection/activate/{userId}")
    suspend fun activateConnection(
        @Path("userId") userId: String,
        @Body body: ConnectionRequestDto
    ): OuraActivateResponse

    /**
     * Deactivate and update are PUTs without a body, and only activate sends a
     * ConnectionRequestDto.
     */
    @PUT("/oura/connection/deactivate/{userId}")
    suspend fun deactivateConnection(
        @Path("userId") userId: String
    ): OuraConnectionStatusResponse

    @GET("/oura/connection/{userId}")
    suspend fun getConnectionStatus(
        @Path("userId") userId: String
    ): OuraConnectionStatusResponse

    /**
     * Returns OuraActivateResponse like activate, though it sends nothing but the userId.
     */
    @PUT("/oura/connection/update/{userId}")
    suspend fun updateConnection(
        @Path("userId") userId: String
    ): OuraActivateResponse
}
