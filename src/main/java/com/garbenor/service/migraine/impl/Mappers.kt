/*
 * Turns health log entities into REST request objects. Each toRequest first builds its request
 * from the fields specific to that log type. It then calls fillBaseRequest to copy over the shared
 * relation, sync, identity, device and time fields, so every request type carries the same common
 * data. Efficacy scales are sent by their enum name, and a missing scale is sent as null rather
 * than a default.
 */
package com.garbenor.service.migraine.impl

import services.migraine.healthlog.BaseLogEntity
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.migraine.rest.client.request.BaseLogRequest
import services.migraine.rest.client.request.MedicationIntakeLogRequest
import services.migraine.rest.client.request.PainIntensityLogRequest
import services.migraine.rest.client.request.ReliefLogRequest
import services.migraine.rest.client.request.SymptomVariationLogRequest

fun MedicationIntakeLogEntity.toRequest(): MedicationIntakeLogRequest {

    val request = MedicationIntakeLogRequest(
        this.medication,
        this.dose,
        this.efficacyScale?.name
    )
    fillBaseRequest(request)
    return request
}

fun SymptomVariationLogEntity.toRequest(): SymptomVariationLogRequest {
    val request = SymptomVariationLogRequest(
        this.symptom,
        this.intensity
    )
    fillBaseRequest(request)
    return request
}

fun ReliefEntryLogEntity.toRequest(): ReliefLogRequest {
    val request = ReliefLogRequest(
        this.reliefAction,
        this.efficacyScale?.name
    )
    fillBaseRequest(request)
    return request
}

fun PainIntensityLogEntity.toRequest(): PainIntensityLogRequest {
    // A pain intensity request carries only the intensity, on top of the base fields.
    val request = PainIntensityLogRequest(this.intensity)
    fillBaseRequest(request)
    return request
}


/**
 * This mutates a request that already exists rather than building a new one. A field added to both
 * BaseLogEntity and BaseLogRequest is not sent unless it is also copied here.
 */
fun BaseLogEntity<*>.fillBaseRequest(request: BaseLogRequest) {
    request.relationServerId = this.relationServerId
    request.relationClientId = this.relationClientId
    request.relationType = this.relationType
    request.syncState = this.syncState
    request.clientId = this.clientId
    request.serverId = this.serverId
    request.userId = this.userId
    // Start and end times each travel with their own time zone and their own unsure flag, so the
    // server can read each timestamp on its own terms.
    request.startTime = this.startTime
    request.timeZone = this.timeZone
    request.endTime = this.endTime
    request.endTimeZone = this.endTimeZone
    request.lastModifiedTime = this.lastModifiedTime
    request.appId = this.appId
    request.deviceId = this.deviceId
    request.creationTime = this.creationTime
    request.startTimeUnsure = this.startTimeUnsure
    request.endTimeUnsure = this.endTimeUnsure
}
