package services.migraine.healthlog

import java.util.Date
import services.migraine.Symptom

/**
 * A symptom variation log contains synchronization relevant information about the corresponding symptom variation.
 *
 * @property clientId The unique local identifier for that log.
 * @property dateTime The date time of the symptom variation.
 * @property symptom The corresponding symptom.
 * @property intensityLevel The intensity level of the symptom.
 * @property relationClientId The local identifier for a specific related log.
 * @property relationServerId The server identifier for a specific related log.
 * @property relationType The related log type.
 * @property creationTime The date time the event was created.
 * @property isTimeUnsure `true` if the related symptom variation has an unsure value for the date time.
 */
data class SymptomVariationLog(
        override val clientId: String,
        override val dateTime: Date,
        val symptom: Symptom,
        val intensityLevel: Int,
        override val relationClientId: String?,
        override val relationServerId: Long?,
        override val relationType: String?,
        override val creationTime: Date,
        override val isTimeUnsure: Boolean? = false
) : BaseLog
