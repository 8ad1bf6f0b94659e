/*
 * Carries one doctor-share request as an immutable value: user and app identifiers, the doctor's
 * contact and appointment details, consent timestamps, a note, and two optional migraine reports.
 */
package services.garvodor

import java.io.Serializable
import java.time.ZonedDateTime

import report.ImpactReport
import report.ListingReport

/**
 * Java serialization of an instance succeeds only if each non-null report is itself serializable;
 * nothing here checks the two time zone strings against the appointment time's own zone.
 */
data class DoctorShareRequest(
    val id: String,
    val userId: Long,
    val appId: String,
    val userTimezone: String,
    val userLang: String,
    val doctorId: String,
    val doctorStateOrTerritory: String,
    val doctorFullName: String,
    val doctorEmail: String,
    val doctorClinic: String,
    val doctorPlace: String,
    val doctorAppointmentTime: ZonedDateTime,
    val doctorTimeZone: String,
    val taylorInfoConsentTime: String,
    val healthEventsInfoConsentTime: String,
    val note: String,
    val migraineListingReport: ListingReport?,
    val migraineImpactReport: ImpactReport?
) : Serializable
