/*
 * Maps one pain position chosen for a migraine event to a row of the ORMLite table
 * migrainepainposition. Each row holds the event as a foreign key, the position and the time it
 * was selected. ORMLite builds instances through the empty constructor and fills the annotated
 * fields. App code uses the three-argument constructor and leaves the id to the database.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;
import services.migraine.migrainerel.BaseRelation;

@DatabaseTable(tableName = MigrainePainPosition.TABLE_NAME)
public class MigrainePainPosition implements BaseRelation {

    public static final String TABLE_NAME = "migrainepainposition";
    public static final String ID_COLUMN_NAME = "id";
    public static final String SELECTION_TIME_COLUMN_NAME = "event_selection_time";
    public static final String MIGRAINE_EVENT_ID_COLUMN_NAME = "event_id";
    public static final String PAIN_POSITION_COLUMN_NAME = "pain_position";

    /**
     * The database assigns this when the row is created, so an object built with the
     * three-argument constructor keeps the default 0 until it is saved.
     */
    @DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
    private long id;

    /**
     * Only the event's id is stored in event_id. With foreignAutoRefresh, ORMLite loads the full
     * event whenever this row is read.
     */
    @DatabaseField(columnName = MIGRAINE_EVENT_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
    private MigraineEvent migraineEvent;

    @DatabaseField(columnName = PAIN_POSITION_COLUMN_NAME)
    private PainPosition painPosition;

    @DatabaseField(columnName = SELECTION_TIME_COLUMN_NAME)
    private long selectionTime;

    public MigrainePainPosition() {
    }

    public MigrainePainPosition(MigraineEvent migraineEvent, PainPosition painPosition, long selectionTime) {
        this.migraineEvent = migraineEvent;
        this.painPosition = painPosition;
        this.selectionTime = selectionTime;
    }

    public long getId() {
        return id;
    }

    public MigraineEvent getMigraineEvent() {
        return migraineEvent;
    }

    public PainPosition getPainPosition() {
    	return painPosition;
    }
    
    @Override
    public long getSelectionTime() {
        return selectionTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMigraineEvent(MigraineEvent migraineEvent) {
        this.migraineEvent = migraineEvent;
    }
    
    public void setPainPosition(PainPosition painPosition) {
    	this.painPosition = painPosition;
    }
    
    @Override
    public void setSelectionTime(long selectionTime) {
        this.selectionTime = selectionTime;
    }

}
