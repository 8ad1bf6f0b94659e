/*
 * Maps the migrainepainintensity table, where each row records one pain intensity chosen for a
 * migraine event and its selection time. Like the menstrual cycle status row, it implements
 * BaseRelation on its own. It uses id and event_id as column names rather than the event-info
 * base's _id and migraine_event_id.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MigraineEvent;
import services.migraine.migrainerel.BaseRelation;

@DatabaseTable(tableName = MigrainePainIntensity.TABLE_NAME)
public class MigrainePainIntensity implements BaseRelation {
	public static final String TABLE_NAME = "migrainepainintensity";
	public static final String ID_COLUMN_NAME = "id";
	public static final String MIGRAINE_EVENT_ID_COLUMN_NAME = "event_id";
	public static final String SELECTION_TIME_COLUMN_NAME = "event_selection_time";
	public static final String PAIN_INTENSITY_COLUMN_NAME = "pain_intensity";
	/**
	 * The database assigns the id on insert, and ORMLite writes it back into the object after
	 * create; until then it is 0.
	 */
	@DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
	private long id;
	@DatabaseField(columnName = MIGRAINE_EVENT_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
	private MigraineEvent migraineEvent;
	/**
	 * Boxed Integer, so a row can hold no intensity at all. Unboxing a null getPainIntensity
	 * result into an int throws NullPointerException.
	 */
	@DatabaseField(columnName = PAIN_INTENSITY_COLUMN_NAME)
	private Integer painIntensity;
	@DatabaseField(columnName = SELECTION_TIME_COLUMN_NAME)
	private long selectionTime;

	public MigrainePainIntensity() {
	}

	/**
	 * Leaves the id at 0 so the insert generates it.
	 */
	public MigrainePainIntensity(MigraineEvent migraineEvent, Integer painIntensity,
	                             long selectionTime) {
		this.migraineEvent = migraineEvent;
		this.painIntensity = painIntensity;
		this.selectionTime = selectionTime;
	}

	public long getId() {
		return this.id;
	}

	public MigraineEvent getMigraineEvent() {
		return this.migraineEvent;
	}

	public Integer getPainIntensity() {
		return this.painIntensity;
	}

	@Override
	public long getSelectionTime() {
		return this.selectionTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMigraineEvent(MigraineEvent migraineEvent) {
		this.migraineEvent = migraineEvent;
	}

	public void setPainIntensity(Integer painIntensity) {
		this.painIntensity = painIntensity;
	}

	@Override
	public void setSelectionTime(long selectionTime) {
		this.selectionTime = selectionTime;
	}
}
