package services.migraine.healthlog

import java.util.Date

/**
 * A migraine related log element with a timer.
 *
 * @property dateTime The date time of the current log.
 * @property npcId The client identifier of the related element.
 * @property clientId The unique local identifier for that log.
 * @property relationClientId The local identifier for the related log.
 * @property relationServerId The server identifier for the related log.
 * @property relationType The kind of relation between the logs related with relationClientId and relationServerId.
 * @property creationTime The date time the event was created.
 * @property hasActiveTimer `true` if the related event has an active timer.
 * @property isTimeUnsure `true` if the related event has an unsure value for the date time.
 */
interface TimerLog : BaseLog {
    override val dateTime: Date

    /**
     * Nullable here, so implementations may narrow it. ReliefEntryLog returns a non-null value
     * taken from its relief action.
     */
    val npcId: String?
    override val clientId: String
    override val relationClientId: String?
    override val relationServerId: Long?
    override val relationType: String?
    override val creationTime: Date
    /**
     * Not nullable, unlike isTimeUnsure, so every implementation must give a definite value.
     */
    val hasActiveTimer: Boolean
    override val isTimeUnsure: Boolean?
}
