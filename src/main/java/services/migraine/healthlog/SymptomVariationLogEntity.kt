package services.migraine.healthlog

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Date
import services.event.EventType
import services.migraine.Symptom

/**
 * A [BaseLogEntity] for the symptom variation log.
 *
 * @property symptom The symptom which took place.
 * @property intensity The intensity level of the symptom.
 */
@DatabaseTable(tableName = SymptomVariationLogEntity.TABLE_NAME)
class SymptomVariationLogEntity : BaseLogEntity<SymptomVariationLogEntity> {

    /**
     * A foreign field that stores only the symptom's id. foreignAutoRefresh fetches the full
     * Symptom when this row is read. The field stays null for instances built by the no-arg
     * constructor until it is set or loaded.
     */
    @DatabaseField(columnName = SYMPTOM_ATTRIBUTE_NAME, foreign = true, foreignAutoRefresh = true)
    var symptom: Symptom? = null

    /**
     * The property is intensity, but the column is "intensityLevel", matching
     * SymptomVariationLog.intensityLevel. The column is NOT NULL, and 0 is stored if the field is
     * never assigned.
     */
    @DatabaseField(canBeNull = false, columnName = INTENSITY_LEVEL_ATTRIBUTE_NAME)
    var intensity: Int = 0

    /**
     * Constructor for OrmLite. The non-default constructor is
     * [SymptomVariationLogEntity(String, Date, Date, int, int, Symptom, int, Long?, String?, String?, Date, Boolean?, Boolean?)].
     */
    constructor() : super()

    /**
     * Constructor to create a new [SymptomVariationLogEntity] instance with all properties set.
     *
     * @param clientId The local identifier of the log.
     * @param startTime The start time which is relevant for the log.
     * @param endTime The end time which is relevant for the log.
     * @param timeZone The start time zone which is relevant for the log.
     * @param endTimeZone The end time zone which is relevant for the log.
     * @param symptom The symptom which took place.
     * @param intensity The intensity level of the symptom.
     * @param relationServerId The server identifier of the related event.
     * @param relationClientId The client identifier of the related event.
     * @param relationType The type of the relation which is represented by the parameters relationServerId and relationClientId.
     * @param creationTime The date time the log was created.
     * @param startTimeUnsure `true` if [startTime] is unsure.
     * @param endTimeUnsure `true` if [endTime] is unsure.
     */
    constructor(clientId: String, startTime: Date, endTime: Date, timeZone: Int, endTimeZone: Int, symptom: Symptom, intensity: Int, relationServerId: Long?, relationClientId: String?, relationType: String?, creationTime: Date, startTimeUnsure: Boolean?, endTimeUnsure: Boolean?) : this() {
        this.setClientId(clientId)
        this.setStartTime(startTime)
        this.setEndTime(endTime)
        this.setTimeZone(timeZone)
        this.setEndTimeZone(endTimeZone)
        // Symptom variations are always stored as INSTANT, even though both an end time and an end
        // time zone are passed.
        this.setType(EventType.INSTANT)
        this.setCreationTime(creationTime)
        this.symptom = symptom
        this.intensity = intensity
        this.relationServerId = relationServerId
        this.relationClientId = relationClientId
        this.relationType = relationType
        this.startTimeUnsure = startTimeUnsure
        this.endTimeUnsure = endTimeUnsure
    }

    /**
     * These constants are the table and column names. Queries on intensity must use
     * INTENSITY_LEVEL_ATTRIBUTE_NAME ("intensityLevel"), not the property name.
     */
    companion object {
        /**
         * The name of the database table for DAO operations.
         */
        const val TABLE_NAME = "symptom_variation_log"

        /**
         * The name of the property `symptom` for DAO operations.
         */
        const val SYMPTOM_ATTRIBUTE_NAME = "symptom"

        /**
         * The name of the property `intensityLevel` for DAO operations.
         */
        const val INTENSITY_LEVEL_ATTRIBUTE_NAME = "intensityLevel"
    }
}
