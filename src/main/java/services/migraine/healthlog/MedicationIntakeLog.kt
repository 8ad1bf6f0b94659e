package services.migraine.healthlog

import java.util.Date

import services.migraine.Medication
import services.migraine.ReliefScale

/**
 * <p><b>Localization policy</b><br/>
 * ---------------------------------------------------------------<br/>
 * - The class is not localized<br/>
 * </p>
 */
data class MedicationIntakeLog(
    override val clientId: String,
    override val dateTime: Date,
    val quantity : Double,
    val medication: Medication,
    val efficacy: ReliefScale?,
    override val relationClientId: String?,
    override val relationServerId: Long?,
    override val relationType: String?,
    override val creationTime: Date,
    override val hasActiveTimer: Boolean,
    override val isTimeUnsure: Boolean?
) : TimerLog {

    /* Drug ID - getter only */
    override val npcId: String
        get() = medication.clientId
}
