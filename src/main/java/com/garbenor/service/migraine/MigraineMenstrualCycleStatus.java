/*
 * Maps the migrainemenstrualcyclestatus table, where each row records one MenstrualCycleStatus
 * chosen for a migraine event and when it was selected. It implements BaseRelation directly
 * instead of extending the event-info base, so it declares its own id, event and selection-time
 * columns. Its id and event column names, id and event_id, differ from the base's _id and
 * migraine_event_id, so queries built with the base constants do not fit this table. The status is
 * stored in this row rather than as a foreign key.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;
import services.migraine.migrainerel.BaseRelation;

@DatabaseTable(tableName = MigraineMenstrualCycleStatus.TABLE_NAME)
public class MigraineMenstrualCycleStatus implements BaseRelation {
	public static final String TABLE_NAME = "migrainemenstrualcyclestatus";
	public static final String ID_COLUMN_NAME = "id";
	public static final String MIGRAINE_EVENT_ID_COLUMN_NAME = "event_id";
	public static final String SELECTION_TIME_COLUMN_NAME = "event_selection_time";
	public static final String MENSTRUAL_CYCLE_STATUS_COLUMN_NAME = "menstrualcycle_status";
	/**
	 * generatedId lets the database assign the id on insert; rows built with the constructors keep
	 * 0 until ORMLite writes the new id back on create.
	 */
	@DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
	private long id;
	/**
	 * foreignAutoRefresh loads the full MigraineEvent when this row is read.
	 */
	@DatabaseField(columnName = MIGRAINE_EVENT_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
	private MigraineEvent migraineEvent;
	@DatabaseField(columnName = MENSTRUAL_CYCLE_STATUS_COLUMN_NAME)
	private MenstrualCycleStatus menstrualCycleStatus;
	@DatabaseField(columnName = SELECTION_TIME_COLUMN_NAME)
	private long selectionTime;

	/**
	 * Leaves all fields unset so ORMLite can fill them when reading a row.
	 */
	public MigraineMenstrualCycleStatus() {
	}

	public MigraineMenstrualCycleStatus(MigraineEvent migraineEvent,
	                                    MenstrualCycleStatus menstrualCycleStatus, long selectionTime) {
		this.migraineEvent = migraineEvent;
		this.menstrualCycleStatus = menstrualCycleStatus;
		this.selectionTime = selectionTime;
	}

	public long getId() {
		return this.id;
	}

	public MenstrualCycleStatus getMenstrualCycleStatus() {
		return this.menstrualCycleStatus;
	}

	public MigraineEvent getMigraineEvent() {
		return this.migraineEvent;
	}

	@Override
	public long getSelectionTime() {
		return this.selectionTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMenstrualCycleStatus(MenstrualCycleStatus menstrualCycleStatus) {
		this.menstrualCycleStatus = menstrualCycleStatus;
	}

	public void setMigraineEvent(MigraineEvent migraineEvent) {
		this.migraineEvent = migraineEvent;
	}

	@Override
	public void setSelectionTime(long selectionTime) {
		this.selectionTime = selectionTime;
	}
}
