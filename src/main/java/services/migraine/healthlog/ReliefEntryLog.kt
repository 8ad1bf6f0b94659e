package services.migraine.healthlog

import java.util.Date
import services.migraine.PainReliefAction
import services.migraine.ReliefScale

/**
 * A relief entry log contains synchronization relevant information about the corresponding relief entry.
 *
 * @property clientId The unique local identifier for that log.
 * @property dateTime The date time of the relief entry.
 * @property reliefAction The corresponding relief action.
 * @property efficacy The measured efficacy of the log.
 * @property relationClientId The local identifier for a specific related log.
 * @property relationServerId The server identifier for a specific related log.
 * @property relationType The related log type.
 * @property creationTime The date time the event was created.
 * @property hasActiveTimer `true` if the related relief entry has an active timer.
 * @property isTimeUnsure `true` if the related relief entry has an unsure value for the date time.
 */
data class ReliefEntryLog(
        override val clientId: String,
        override val dateTime: Date,
        val reliefAction: PainReliefAction,
        val efficacy: ReliefScale?,
        override val relationClientId: String?,
        override val relationServerId: Long?,
        override val relationType: String?,
        override val creationTime: Date,
        override val hasActiveTimer: Boolean,
        override val isTimeUnsure: Boolean? = false
) : TimerLog {
    /**
     * Derived on every read from reliefAction, so it follows the action's clientId and is never
     * null here, although TimerLog declares npcId as String?. It is not a constructor parameter,
     * so the generated equals and copy do not list it separately.
     */
    override val npcId: String
        get() = reliefAction.clientId
}
