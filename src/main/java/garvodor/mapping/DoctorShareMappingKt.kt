/*
 * Converts a DoctorShareRequest to its database entity and back by passing the same eighteen
 * fields, in the same order, to each constructor.
 */
package garvodor.mapping

import com.garbenor.db.entity.DoctorShareRequestEntity as DoctorShareEntity
import services.garvodor.DoctorShareRequest

/**
 * Arguments are positional, so this order must match the entity constructor's parameter order, or
 * same-typed fields would land in the wrong slots.
 */
fun DoctorShareRequest.toEntity() = DoctorShareEntity(
    id,
    userId,
    appId,
    userTimezone,
    userLang,
    doctorId,
    doctorStateOrTerritory,
    doctorFullName,
    doctorEmail,
    doctorClinic,
    doctorPlace,
    doctorAppointmentTime,
    doctorTimeZone,
    taylorInfoConsentTime,
    healthEventsInfoConsentTime,
    note,
    migraineListingReport,
    migraineImpactReport
)

fun DoctorShareEntity.toModel() = DoctorShareRequest(
    id,
    userId,
    appId,
    userTimezone,
    userLang,
    doctorId,
    doctorStateOrTerritory,
    doctorFullName,
    doctorEmail,
    doctorClinic,
    doctorPlace,
    doctorAppointmentTime,
    doctorTimeZone,
    taylorInfoConsentTime,
    healthEventsInfoConsentTime,
    note,
    migraineListingReport,
    migraineImpactReport
)
