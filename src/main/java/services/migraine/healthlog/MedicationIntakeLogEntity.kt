/*
 * ORMLite-mapped record of one medication intake, stored in the medication_intake_log table as an
 * instant Event with the medication taken, the dose and an optional relief rating. The no-argument
 * constructor is the one ORMLite uses to build rows. The full constructor fills the Event timing
 * fields through setters and then assigns the intake, relation and unsure fields directly. clone
 * copies the medication, dose, efficacy, timing and unsure flags into a fresh entity, leaving
 * clientId, creationTime and the relation fields unset.
 */
package services.migraine.healthlog

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.util.Date

import services.event.EventType
import services.migraine.Medication
import services.migraine.ReliefScale

/**
 * The log for a <strong>complete</strong> Medication Intake event.
 *
 * Localization policy
 * ---------------------------------------------------------------
 * - The class is not localized
 */
@DatabaseTable(tableName = MedicationIntakeLogEntity.TABLE_NAME)
class MedicationIntakeLogEntity : BaseLogEntity<MedicationIntakeLogEntity> {
    companion object {
        const val TABLE_NAME = "medication_intake_log"
        const val MEDICATION_ATTRIBUTE_NAME = "medication"
        const val QUANTITY_ATTRIBUTE_NAME = "quantity"
        const val EFFICACY_ATTRIBUTE_NAME = "efficacy"
    }

    /**
     * Stored as a foreign key, and foreignAutoRefresh makes ORMLite load the full Medication row
     * whenever this log is read.
     */
    @DatabaseField(columnName = MEDICATION_ATTRIBUTE_NAME, foreign = true, foreignAutoRefresh = true)
    var medication : Medication? = null

    /**
     * Persisted under the quantity column even though the property is named dose; the column is
     * not nullable and defaults to 0.0.
     */
    @DatabaseField(columnName = QUANTITY_ATTRIBUTE_NAME, canBeNull = false)
    var dose : Double = 0.0

    /* Efficacy will be used to decide the level of efficacy of a particular drug for a given medication log */
    @DatabaseField(columnName = EFFICACY_ATTRIBUTE_NAME)
    var efficacyScale : ReliefScale? = null

    /* Constructors */
    constructor()

    /* Factory methods */
    constructor(
        clientId: String,
        startTime: Date,
        endTime: Date,
        timeZone: Int,
        endTimeZone: Int,
        medication: Medication,
        dose: Double,
        efficacyScale: ReliefScale?,
        relationServerId: Long?,
        relationClientId: String?,
        relationType: String?,
        creationTime: Date,
        isTimeOfDayUnsure: Boolean?,
        isEndTimeOfDayUnsure: Boolean?
    ) {
        setClientId(clientId)
        setStartTime(startTime)
        setEndTime(endTime)
        setTimeZone(timeZone)
        setEndTimeZone(endTimeZone)
        // The type is always INSTANT, even when startTime and endTime differ.
        setType(EventType.INSTANT)
        setCreationTime(creationTime)

        this.medication = medication
        this.dose = dose
        this.efficacyScale = efficacyScale
        this.relationServerId = relationServerId
        this.relationClientId = relationClientId
        this.relationType = relationType
        this.startTimeUnsure = isTimeOfDayUnsure
        this.endTimeUnsure = isEndTimeOfDayUnsure
    }

    /**
     * The same Medication object is shared between the original and the copy.
     */
    override fun clone(): MedicationIntakeLogEntity {
        val copy = MedicationIntakeLogEntity()

        copy.medication = medication
        copy.dose = dose
        copy.efficacyScale = efficacyScale

        copy.startTime = startTime
        copy.endTime = endTime
        copy.timeZone = timeZone
        copy.endTimeZone = endTimeZone
        copy.type = type

        copy.startTimeUnsure = startTimeUnsure
        copy.endTimeUnsure = endTimeUnsure

        return copy
    }
}
