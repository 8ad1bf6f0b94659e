package services.migraine.healthlog

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Date
import services.event.EventType
import services.migraine.PainReliefAction
import services.migraine.ReliefScale

/**
 * A [BaseLogEntity] for the relief entry log.
 *
 * @property reliefAction The relief action which took place.
 * @property efficacyScale The measured efficacy of the relief action.
 */
@DatabaseTable(tableName = ReliefEntryLogEntity.TABLE_NAME)
class ReliefEntryLogEntity : BaseLogEntity<ReliefEntryLogEntity> {

    /**
     * A foreign field, so only the action's id is stored in this column. foreignAutoRefresh makes
     * OrmLite load the remaining fields with an extra query when this entity is read. The
     * constructor requires a non-null action, but an instance built by OrmLite's no-arg
     * constructor can still hold null.
     */
    @DatabaseField(columnName = RELIEF_ACTION_ATTRIBUTE_NAME, foreign = true, foreignAutoRefresh = true)
    var reliefAction: PainReliefAction? = null

    /**
     * Nullable column because efficacy may be unknown. The column is named "efficacy", not after
     * the property, so queries must use EFFICACY_ATTRIBUTE_NAME.
     */
    @DatabaseField(columnName = EFFICACY_ATTRIBUTE_NAME)
    var efficacyScale: ReliefScale? = null

    /**
     * Constructor for OrmLite. The non-default constructor is
     * [ReliefEntryLogEntity(String, Date, Date, int, int, PainReliefAction, ReliefScale?, Long?, String?, String?, Date, Boolean?, Boolean?)].
     */
    constructor() : super()

    /**
     * Constructor to create a new [ReliefEntryLogEntity] instance with all properties set.
     *
     * @param clientId The local identifier of the log.
     * @param startTime The start time which is relevant for the log.
     * @param endTime The end time which is relevant for the log.
     * @param timeZone The start time zone which is relevant for the log.
     * @param endTimeZone The end time zone which is relevant for the log.
     * @param reliefAction The relief action which took place.
     * @param efficacyScale The measured efficacy of the relief action.
     * @param relationServerId The server identifier of the related event.
     * @param relationClientId The client identifier of the related event.
     * @param relationType The type of the relation which is represented by the parameters relationServerId and relationClientId.
     * @param creationTime The date time the log was created.
     * @param startTimeUnsure `true` if [startTime] is unsure.
     * @param endTimeUnsure `true` if [endTime] is unsure.
     */
    constructor(clientId: String, startTime: Date, endTime: Date, timeZone: Int, endTimeZone: Int, reliefAction: PainReliefAction, efficacyScale: ReliefScale?, relationServerId: Long?, relationClientId: String?, relationType: String?, creationTime: Date, startTimeUnsure: Boolean?, endTimeUnsure: Boolean?) : this() {
        this.setClientId(clientId)
        this.setStartTime(startTime)
        this.setEndTime(endTime)
        this.setTimeZone(timeZone)
        this.setEndTimeZone(endTimeZone)
        // Relief entries are always stored as INSTANT, whatever startTime and endTime are given.
        this.setType(EventType.INSTANT)
        this.setCreationTime(creationTime)
        this.reliefAction = reliefAction
        this.efficacyScale = efficacyScale
        this.relationServerId = relationServerId
        this.relationClientId = relationClientId
        this.relationType = relationType
        this.startTimeUnsure = startTimeUnsure
        this.endTimeUnsure = endTimeUnsure
    }

    /**
     * These strings are the table and column names. A DAO filter on efficacy must pass "efficacy",
     * because the property name efficacyScale is not a column here.
     */
    companion object {
        /**
         * The name of the database table for DAO operations.
         */
        const val TABLE_NAME = "relief_entry_log"

        /**
         * The name of the property `reliefAction` for DAO operations.
         */
        const val RELIEF_ACTION_ATTRIBUTE_NAME = "reliefAction"

        /**
         * The name of the property `efficacy` for DAO operations.
         */
        const val EFFICACY_ATTRIBUTE_NAME = "efficacy"
    }
}
