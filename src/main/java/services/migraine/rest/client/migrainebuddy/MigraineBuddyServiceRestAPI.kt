/*
 * Declares Retrofit endpoints for doctor share requests and for reporting a message. Retrofit
 * generates the implementation, and each suspend function makes one HTTP call. Each returns the
 * parsed body, or nothing when it is declared without a return type.
 */
package services.migraine.rest.client.migrainebuddy

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import services.migraine.rest.client.request.ReportMessageRequest
import services.migraine.rest.client.request.ReportSharingRequest
import services.migraine.rest.client.request.UpdateDoctorShareRequest
import services.migraine.rest.client.response.BasePaginationResponse
import services.migraine.rest.client.response.DoctorShareRequestResponse

interface MigraineBuddyServiceRestAPI {
    /**
     * Sends userId as a query parameter, giving a request such as
     * docbuddy/doctor-share-requests?userId=42.
     */
    @GET("docbuddy/doctor-share-requests")
    suspend fun getAllDoctorShareRequests(
        @Query("userId") userId: Long
    ): BasePaginationResponse<List<DoctorShareRequestResponse>>

    @GET("docbuddy/doctor-share-requests/{id}")
    suspend fun getDoctorShareRequestById(
        @Path("id") id: String
    ): DoctorShareRequestResponse

    @POST("docbuddy/doctor-share-requests")
    suspend fun createDoctorShareRequest(
        @Body sharingRequest: ReportSharingRequest
    ): DoctorShareRequestResponse

    /**
     * The leading slash makes Retrofit resolve this path from the host root instead of appending
     * it to a path in the base URL.
     */
    @POST("/docbuddy/doctor-share-requests/{id}/reschedule")
    suspend fun updateDoctorShareRequest(
        @Path("id") id: String,
        @Body sharingRequest: UpdateDoctorShareRequest
    )

    @DELETE("docbuddy/doctor-share-requests/{id}")
    suspend fun deleteDoctorShareRequest(
        @Path("id") id: String
    )

    @POST("sendbird/{userId}/report-message")
    suspend fun reportMessage(
        @Path("userId") userId: Long,
        @Body reportMessageRequest: ReportMessageRequest
    )
}
