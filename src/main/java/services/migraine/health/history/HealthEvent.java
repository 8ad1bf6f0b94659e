/*
 * An event persisted through ORMLite into the healthevent table. Every instance is set up as a
 * TIME event named "health". It adds a health event type, title, notes, unit, source type and
 * strength as columns on top of the inherited Event fields. deepEquals and deepHashCode extend the
 * inherited versions with these six fields. validate starts from the superclass result, then
 * requires a title and turns events shorter than one minute into a duration error.
 */
package services.migraine.health.history;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Objects;

import services.common.ValidatedEntity;
import services.event.Event;
import services.event.EventType;
import services.event.SourceType;

@DatabaseTable(tableName = HealthEvent.TABLE_NAME)
public class HealthEvent extends Event<HealthEvent> {
    /**
     * Column-name constants are shared between the field annotations and any code that builds
     * queries, so the two cannot drift apart.
     */
    public static final String HEALTH_EVENT_TYPE_COLUMN_NAME = "healthEventType";
    public static final String HEALTH_EVENT_NAME = "health";
    /**
     * Message key that validate adds when an event lasts under a minute.
     */
    public static final String NEGATIVE_EVENT_DURATION_MSG = "error.negativeDuration";

    public static final String NOTES_COLUMN_NAME = "notes";
    public static final String SOURCE_TYPE_COLUMN_NAME = "sourceType";
    public static final String STRENGTH_COLUMN_NAME = "strength";
    public static final String TABLE_NAME = "healthevent";
    public static final String TITLE_COLUMN_NAME = "title";
    /**
     * Attribute key for title validation errors; it is kept apart from the column-name constant
     * even though the text is the same.
     */
    public static final String TITLE_ATTRIBUTE_NAME = "title";
    public static final String UNIT_COLUMN_NAME = "unit";
    private static final long serialVersionUID = -4366760987319779707L;

    @DatabaseField(columnName = HEALTH_EVENT_TYPE_COLUMN_NAME)
    private HealthEventType healthEventType;

    @DatabaseField(columnName = TITLE_COLUMN_NAME)
    private String title;

    @DatabaseField(columnName = NOTES_COLUMN_NAME)
    private String notes;

    @DatabaseField(columnName = UNIT_COLUMN_NAME)
    private String unit;

    @DatabaseField(columnName = SOURCE_TYPE_COLUMN_NAME)
    private SourceType sourceType;

    /**
     * A primitive float, so an event whose strength is never set holds 0.
     */
    @DatabaseField(columnName = STRENGTH_COLUMN_NAME)
    private float strength;

    public HealthEvent() {
        // Fixes type and name; the one-argument constructor calls this one first and then sets the
        // health event type.
        setType(EventType.TIME);
        setName(HEALTH_EVENT_NAME);
    }

    public HealthEvent(HealthEventType healthEventType) {
        this();
        this.healthEventType = healthEventType;
    }

    @Override
    public boolean deepEquals(HealthEvent event) {
        // The argument must not be null. Strength is compared as a primitive value before the
        // object fields.
        if (strength != event.strength) {
            return false;
        }

        // Objects.equals treats two nulls as equal and one null as unequal.
        if (!Objects.equals(healthEventType, event.healthEventType)) {
            return false;
        }

        if (!Objects.equals(title, event.title)) {
            return false;
        }

        if (!Objects.equals(notes, event.notes)) {
            return false;
        }

        if (!Objects.equals(unit, event.unit)) {
            return false;
        }

        if (!Objects.equals(sourceType, event.sourceType)) {
            return false;
        }

        // The inherited fields are checked only after all of this class's fields match.
        return super.deepEquals(event);
    }

    @Override
    public int deepHashCode() {
        int result = super.deepHashCode();
        result = (31 * result)
                + ((healthEventType != null) ? healthEventType.hashCode() : 0);
        result = (31 * result) + ((title != null) ? title.hashCode() : 0);
        result = (31 * result) + ((notes != null) ? notes.hashCode() : 0);
        result = (31 * result) + ((unit != null) ? unit.hashCode() : 0);
        result = (31 * result) + ((sourceType != null) ? sourceType.hashCode()
                : 0);
        // The float's bit pattern is used as its hash contribution, so equal strengths contribute
        // equally.
        result = (31 * result) + Float.floatToIntBits(strength);

        return result;
    }

    public HealthEventType getHealthEventType() {
        return healthEventType;
    }

    public String getNotes() {
        return notes;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public float getStrength() {
        return strength;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public void setHealthEventType(HealthEventType healthEventType) {
        this.healthEventType = healthEventType;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public ValidatedEntity<HealthEvent> validate() {
        ValidatedEntity<HealthEvent> resultRec = super.validate();
        // Records which entity and class the result describes, on top of whatever the superclass
        // filled in.
        resultRec.setEntity(this);
        resultRec.setEntityType(HealthEvent.class.getName());
        Date startTime = getStartTime();
        Date endTime = getEndTime();

        // A null title and an empty title both add "error.required" under the title attribute.
        if ((getTitle() == null) || getTitle().isEmpty()) {
            resultRec.addError(TITLE_ATTRIBUTE_NAME, "error.required");
        }

        // Events shorter than a minute replace the generic end-time error with a duration error
        if ((endTime != null) && (startTime != null)
                && ((endTime.getTime() - startTime.getTime()) < 60000L)) {
            // Example: a start of 0 ms and an end of 30000 ms give 30000 < 60000, so this branch
            // runs. An end before the start gives a negative gap and also runs it. The removal
            // only matches the exact message text shown here.
            resultRec.getErrorMessages("endTime")
                    .remove("End time is exclusive and should be at least 1 ms later than start time");
            // Added under an empty attribute name rather than under endTime.
            resultRec.addError("",
                HealthEvent.NEGATIVE_EVENT_DURATION_MSG);
        }

        return resultRec;
    }
}
