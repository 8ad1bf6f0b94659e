/*
 * Abstract Event base that adds nullable persisted columns shared by log entities: two flags
 * marking the start and end times as unsure, and three fields linking the log to a related record
 * by type, client id and server id. Column names come from the companion constants, so the
 * annotations and any queries built from them use the same strings.
 */
package services.migraine.healthlog

import com.j256.ormlite.field.DatabaseField

import services.event.Event

/**
 * All loggable pain health metrics.
 */
abstract class BaseLogEntity<T : BaseLogEntity<T>> : Event<T>() {
    companion object {
        const val START_TIME_UNSURE_ATTRIBUTE_NAME = "startTimeUnsure"
        const val END_TIME_UNSURE_ATTRIBUTE_NAME = "endTimeUnsure"
        const val RELATION_TYPE_ATTRIBUTE_NAME = "relationType"
        const val RELATION_CLIENT_ID_ATTRIBUTE_NAME = "relationClientId"
        const val RELATION_SERVER_ID_ATTRIBUTE_NAME = "relationServerId"

        /**
         * relationType value for a log tied to a migraine record.
         */
        const val MIGRAINE_RELATION_TYPE = "MIGRAINE"
    }

    /* The following fields are null when not used.
     * It's just easier to persist in database with ORMLite that way */
    @DatabaseField(columnName = START_TIME_UNSURE_ATTRIBUTE_NAME, canBeNull = true)
    var startTimeUnsure : Boolean? = null

    /**
     * Null means the flag was never set, which differs from an explicit false.
     */
    @DatabaseField(columnName = END_TIME_UNSURE_ATTRIBUTE_NAME, canBeNull = true)
    var endTimeUnsure : Boolean? = null

    @DatabaseField(columnName = RELATION_TYPE_ATTRIBUTE_NAME, canBeNull = true)
    var relationType : String? = null

    @DatabaseField(columnName = RELATION_CLIENT_ID_ATTRIBUTE_NAME, canBeNull = true)
    var relationClientId : String? = null

    @DatabaseField(columnName = RELATION_SERVER_ID_ATTRIBUTE_NAME, canBeNull = true)
    var relationServerId : Long? = null
}
