package com.garbenor.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import report.ImpactReport
import report.ListingReport
import java.time.ZonedDateTime

/**
 * A doctor-share request as stored in the Room database, one column per field of
 * DoctorShareRequest.
 */
@Entity
data class DoctorShareRequestEntity(
    @PrimaryKey val id: String,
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
)
