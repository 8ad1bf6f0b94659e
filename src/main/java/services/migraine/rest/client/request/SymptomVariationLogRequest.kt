package services.migraine.rest.client.request

import services.migraine.Symptom

/**
 * Request payload for a symptom variation log.
 * Extends [BaseLogRequest] with its base log properties left at their defaults.
 *
 * @property symptom The symptom being logged.
 * @property intensity The intensity level of the symptom.
 *
 * @see BaseLogRequest
 */
data class SymptomVariationLogRequest(
    var symptom: Symptom? = null,
    var intensity: Int? = null
) : BaseLogRequest()
