/*
 * Describes a Gson-serialized request to share migraine reports with a doctor, bundling the user's
 * timezone and language, the doctor's contact and appointment data, two consent times and a note.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

data class ReportSharingRequest(
    @SerializedName("userId")
    val userId: Long,
    @SerializedName("appId")
    val appId: String,
    @SerializedName("userTimezone")
    val userTimezone: String,
    @SerializedName("userLang")
    val userLang: String,
    @SerializedName("doctorId")
    val doctorId: String,
    @SerializedName("doctorStateOrTerritory")
    val doctorStateOrTerritory: String,
    @SerializedName("doctorFullName")
    val doctorFullName: String,
    @SerializedName("doctorEmail")
    val doctorEmail: String?,
    @SerializedName("doctorClinic")
    val doctorClinic: String,
    @SerializedName("doctorPlace")
    val doctorPlace: String,
    @SerializedName("doctorAppointmentTime")
    val doctorAppointmentTime: String,
    @SerializedName("doctorTimezone")
    val doctorTimeZone: String,
    @SerializedName("taylorInfoConsentTime")
    val taylorInfoConsentTime: String,
    @SerializedName("healthEventsInfoConsentTime")
    val healthEventsInfoConsentTime: String,
    @SerializedName("note")
    val note: String,
    @SerializedName("migraineListingReport")
    val migraineListingReport: ListingReportRequest?,
    @SerializedName("migraineImpactReport")
    val migraineImpactReport: ImpactReportRequest?,
)
