package services.migraine.healthlog

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Date
import services.event.EventType

/**
 * A [BaseLogEntity] for the pain intensity log.
 *
 * @property intensity The intensity of the pain.
 */
@DatabaseTable(tableName = PainIntensityLogEntity.TABLE_NAME)
class PainIntensityLogEntity : BaseLogEntity<PainIntensityLogEntity> {

    /**
     * Declared NOT NULL in the table. An instance made by the no-arg constructor keeps 0 until a
     * value is set, so 0 rather than null is stored if intensity is never assigned.
     */
    @DatabaseField(canBeNull = false, columnName = INTENSITY_ATTRIBUTE_NAME)
    var intensity: Int = 0

    /**
     * Constructor for OrmLite. The non-default constructor is
     * [PainIntensityLogEntity(String, Date, Date, int, int, int, Long?, String?, String?, Date, Boolean?, Boolean?)].
     */
    constructor() : super()

    /**
     * Constructor to create a new [PainIntensityLogEntity] instance with all properties set.
     *
     * @param clientId The local identifier of the log.
     * @param startTime The start time which is relevant for the log.
     * @param endTime The end time which is relevant for the log.
     * @param timeZone The start time zone which is relevant for the log.
     * @param endTimeZone The end time zone which is relevant for the log.
     * @param intensity The intensity of the pain.
     * @param relationServerId The server identifier of the related event.
     * @param relationClientId The client identifier of the related event.
     * @param relationType The type of the relation which is represented by the parameters relationServerId and relationClientId.
     * @param creationTime The date time the log was created.
     * @param startTimeUnsure `true` if [startTime] is unsure.
     * @param endTimeUnsure `true` if [endTime] is unsure.
     */
    constructor(clientId: String, startTime: Date, endTime: Date, timeZone: Int, endTimeZone: Int, intensity: Int, relationServerId: Long?, relationClientId: String?, relationType: String?, creationTime: Date, startTimeUnsure: Boolean?, endTimeUnsure: Boolean?) : this() {
        // This chains to the no-arg constructor first, so base initialisation runs before any
        // field here is set.
        this.setClientId(clientId)
        this.setStartTime(startTime)
        this.setEndTime(endTime)
        this.setTimeZone(timeZone)
        this.setEndTimeZone(endTimeZone)
        // The type is always INSTANT and is not a parameter, even though separate start and end
        // times are passed.
        this.setType(EventType.INSTANT)
        this.setCreationTime(creationTime)
        this.intensity = intensity
        this.relationServerId = relationServerId
        this.relationClientId = relationClientId
        this.relationType = relationType
        this.startTimeUnsure = startTimeUnsure
        this.endTimeUnsure = endTimeUnsure
    }

    /**
     * These strings are the table and column names, so renaming one changes the schema and any DAO
     * query that uses it.
     */
    companion object {
        /**
         * The name of the database table for DAO operations.
         */
        const val TABLE_NAME = "pain_intensity_log"

        /**
         * The name of the property `intensity` for DAO operations.
         */
        const val INTENSITY_ATTRIBUTE_NAME = "intensity"
    }
}
