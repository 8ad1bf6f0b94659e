/*
 * Wraps MigraineBuddyServiceRestAPI and turns its doctor-share responses into DoctorShareRequest
 * models, which hold ListingReport and ImpactReport models. Each public suspend function forwards
 * its arguments to the API member of the same name. Calls that return data pass the result through
 * the private toModel extensions. The other calls return the API result unchanged.
 */
package services.migraine.rest.client.migrainebuddy

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import report.ImpactReport
import report.ListingReport
import services.migraine.rest.client.request.ReportMessageRequest
import services.migraine.rest.client.request.ReportSharingRequest
import services.migraine.rest.client.request.UpdateDoctorShareRequest
import services.migraine.rest.client.response.DoctorShareRequestResponse
import services.migraine.rest.client.response.ImpactReportResponse
import services.migraine.rest.client.response.ListingReportResponse
import services.garvodor.DoctorShareRequest

class MigraineBuddyClient(
    private val migraineBuddyServiceRestAPI: MigraineBuddyServiceRestAPI
) {

    /**
     * Arguments are positional, so their order must match the DoctorShareRequest constructor. A
     * null doctorId or consent time becomes an empty string, and null reports stay null. An
     * appointment time without an offset makes the ISO_OFFSET_DATE_TIME parse throw
     * DateTimeParseException, which leaves the calling suspend function.
     */
    private fun DoctorShareRequestResponse.toModel(): DoctorShareRequest {
        return DoctorShareRequest(
            id,
            userId,
            appId,
            userTimezone,
            userLang,
            doctorId ?: "",
            doctorStateOrTerritory,
            doctorFullName,
            doctorEmail,
            doctorClinic,
            doctorPlace,
            DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(doctorAppointmentTime, ZonedDateTime::from),
            doctorTimeZone,
            taylorInfoConsentTime ?: "",
            healthEventsInfoConsentTime ?: "",
            note,
            migraineListingReport?.toModel(),
            migraineImpactReport?.toModel(),
        )
    }
    /**
     * Copies every field by position with no null defaults, so each field keeps the nullability it
     * has in the response.
     */
    private fun ListingReportResponse.toModel(): ListingReport {
        return ListingReport(
            id,
            startTimeStamp,
            endTimeStamp,
            lang,
            timezoneOffset,
            endTimezoneOffset,
            includeNotes,
            includeHealthHistory,
            attackTypeFilterName,
            noneAttackTypeSelected,
            pdfUrl,
            csvUrl,
            htmlUrl,
            createdAt,
            updatedAt,
        )
    }

    /**
     * Same positional copy as the listing report, so the field order must track the ImpactReport
     * constructor.
     */
    private fun ImpactReportResponse.toModel(): ImpactReport {
        return ImpactReport(
            id,
            startTimeStamp,
            endTimeStamp,
            timezoneOffset,
            clinicPdfFileName,
            lang,
            country,
            pdfScale,
            showMidas,
            pdfUrl,
            htmlUrl,
            createdAt,
            updatedAt
        )
    }

    suspend fun createDoctorShareRequest(request: ReportSharingRequest): DoctorShareRequest {
        return migraineBuddyServiceRestAPI.createDoctorShareRequest(request).toModel()
    }

    suspend fun deleteDoctorShareRequest(id: String) {
        return migraineBuddyServiceRestAPI.deleteDoctorShareRequest(id)
    }

    suspend fun getAllDoctorShareRequests(userId: Long): List<DoctorShareRequest> {
        // Unwraps the response's data list and converts each item, so an empty data list yields an
        // empty result.
        return migraineBuddyServiceRestAPI.getAllDoctorShareRequests(userId = userId).data.map { it.toModel() }
    }

    suspend fun getDoctorShareRequestById(id: String): DoctorShareRequest? {
        // A null API result stays null instead of causing an error.
        return migraineBuddyServiceRestAPI.getDoctorShareRequestById(id)?.toModel()
    }

    suspend fun reportMessage(userId: Long, request: ReportMessageRequest) {
        return migraineBuddyServiceRestAPI.reportMessage(userId, request)
    }

    suspend fun updateDoctorShareRequest(id: String, request: UpdateDoctorShareRequest) {
        return migraineBuddyServiceRestAPI.updateDoctorShareRequest(id, request)
    }
}
