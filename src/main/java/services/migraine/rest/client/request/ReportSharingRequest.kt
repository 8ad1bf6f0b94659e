package services.migraine.rest.client.request

import y6.c_2

/**
 * doctorEmail and both report payloads are the only nullable fields, so either report may be left
 * out. The doctorTimezone key differs in case from the doctorTimeZone property.
 */
data class ReportSharingRequest(
    @c_2("userId")
    val userId: Long,
    @c_2("appId")
    val appId: String,
    @c_2("userTimezone")
    val userTimezone: String,
    @c_2("userLang")
    val userLang: String,
    @c_2("doctorId")
    val doctorId: String,
    @c_2("doctorStateOrTerritory")
    val doctorStateOrTerritory: String,
    @c_2("doctorFullName")
    val doctorFullName: String,
    @c_2("doctorEmail")
    val doctorEmail: String?,
    @c_2("doctorClinic")
    val doctorClinic: String,
    @c_2("doctorPlace")
    val doctorPlace: String,
    @c_2("doctorAppointmentTime")
    val doctorAppointmentTime: String,
    @c_2("doctorTimezone")
    val doctorTimeZone: String,
    @c_2("taylorInfoConsentTime")
    val taylorInfoConsentTime: String,
    @c_2("healthEventsInfoConsentTime")
    val healthEventsInfoConsentTime: String,
    @c_2("note")
    val note: String,
    @c_2("migraineListingReport")
    val migraineListingReport: ListingReportRequest?,
    @c_2("migraineImpactReport")
    val migraineImpactReport: ImpactReportRequest?,
)
