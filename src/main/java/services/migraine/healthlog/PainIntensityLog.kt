package services.migraine.healthlog

import java.util.Date

/**
 * The log for pain event.
 *
 * Localization policy
 * ---------------------------------------------------------------
 * - The class is not localized
 */
data class PainIntensityLog(
    override val clientId: String,
    override val dateTime: Date,
    val intensity : Int,

    override val relationClientId: String?,
    override val relationServerId: Long?,
    override val relationType: String?,

    override val creationTime: Date,
    override val isTimeUnsure: Boolean? = false
    ) : BaseLog
