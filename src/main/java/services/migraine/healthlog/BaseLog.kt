/*
 * Read-only log contract: client id, event time, creation time, a time-uncertainty flag and an
 * optional link to a related record.
 */
package services.migraine.healthlog

import java.util.Date

/**
 * Service interface for a log.
 */
interface BaseLog {
    val clientId: String
    val dateTime: Date

    val creationTime : Date
    val isTimeUnsure : Boolean?

    val relationType: String?
    val relationClientId: String?
    val relationServerId: Long?
}
