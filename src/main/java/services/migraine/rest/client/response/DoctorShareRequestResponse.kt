/*
 * Holds one doctor share request as mapped by Gson: the requesting user's id, app, timezone and
 * language, the doctor's details and appointment time, consent timestamps, a note, and optional
 * nested listing and impact reports.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

data class DoctorShareRequestResponse(
    @field:SerializedName("id") val id: String, //id of doctor share request (NOT doctor)
    @field:SerializedName("userId") val userId: Long,
    @field:SerializedName("appId") val appId: String,
    @field:SerializedName("userTimezone") val userTimezone: String,
    @field:SerializedName("userLang") val userLang: String,
    @field:SerializedName("doctorId") val doctorId: String?,
    @field:SerializedName("doctorStateOrTerritory") val doctorStateOrTerritory: String,
    @field:SerializedName("doctorFullName") val doctorFullName: String,
    @field:SerializedName("doctorEmail") val doctorEmail: String,
    @field:SerializedName("doctorClinic") val doctorClinic: String,
    @field:SerializedName("doctorPlace") val doctorPlace: String,
    @field:SerializedName("doctorAppointmentTime") val doctorAppointmentTime: String,
    @field:SerializedName("doctorTimezone") val doctorTimeZone: String,
    @field:SerializedName("taylorInfoConsentTime") val taylorInfoConsentTime: String?,
    @field:SerializedName("healthEventsInfoConsentTime") val healthEventsInfoConsentTime: String?,
    @field:SerializedName("note") val note: String,
    @field:SerializedName("migraineListingReport") val migraineListingReport: ListingReportResponse?,
    @field:SerializedName("migraineImpactReport") val migraineImpactReport: ImpactReportResponse?
)
