package services.migraine.rest.client.response

import serialization.ServerFieldName

/**
 * The id identifies the share request, not the doctor. doctorId is a nullable String, unlike the
 * Int id in DoctorResponse. Both consent times and both reports may be null. All times and time
 * zones stay unparsed strings.
 */
data class DoctorShareRequestResponse(
    @field:ServerFieldName("id") val id: String, //id of doctor share request (NOT doctor)
    @field:ServerFieldName("userId") val userId: Long,
    @field:ServerFieldName("appId") val appId: String,
    @field:ServerFieldName("userTimezone") val userTimezone: String,
    @field:ServerFieldName("userLang") val userLang: String,
    @field:ServerFieldName("doctorId") val doctorId: String?,
    @field:ServerFieldName("doctorStateOrTerritory") val doctorStateOrTerritory: String,
    @field:ServerFieldName("doctorFullName") val doctorFullName: String,
    @field:ServerFieldName("doctorEmail") val doctorEmail: String,
    @field:ServerFieldName("doctorClinic") val doctorClinic: String,
    @field:ServerFieldName("doctorPlace") val doctorPlace: String,
    @field:ServerFieldName("doctorAppointmentTime") val doctorAppointmentTime: String,
    @field:ServerFieldName("doctorTimezone") val doctorTimeZone: String,
    @field:ServerFieldName("taylorInfoConsentTime") val taylorInfoConsentTime: String?,
    @field:ServerFieldName("healthEventsInfoConsentTime") val healthEventsInfoConsentTime: String?,
    @field:ServerFieldName("note") val note: String,
    @field:ServerFieldName("migraineListingReport") val migraineListingReport: ListingReportResponse?,
    @field:ServerFieldName("migraineImpactReport") val migraineImpactReport: ImpactReportResponse?
)
