/*
 * Base for ORMLite rows that link a migraine event to one piece of event info of type T, together
 * with the time it was selected. The shared columns (generated id, foreign migraine event key and
 * selection time) are declared here. Each subclass declares its own event-info foreign column
 * under EVENT_INFO_ID_COLUMN_NAME and implements its getter and setter. The static helper unwraps
 * a collection of these rows into the list of their infos.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import services.common.AbstractSyncable;
import services.migraine.MigraineEvent;
import services.migraine.migrainerel.BaseRelation;

public abstract class AbstractMigraineEventInfo<T extends AbstractSyncable>
		implements BaseRelation {
	public static final String ID_COLUMN_NAME = "_id";
	public static final String MIGRAINE_EVENT_ID_COLUMN_NAME = "migraine_event_id";
	public static final String EVENT_INFO_ID_COLUMN_NAME = "event_info_id";
	public static final String SELECTION_TIME_COLUMN_NAME = "event_selection_time";
	@DatabaseField(columnName = ID_COLUMN_NAME, generatedId = true)
	private long id;
	/**
	 * foreignAutoRefresh makes ORMLite load the whole referenced MigraineEvent when this row is
	 * read, not just its id.
	 */
	@DatabaseField(columnName = MIGRAINE_EVENT_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true)
	private MigraineEvent migraineEvent;
	@DatabaseField(columnName = SELECTION_TIME_COLUMN_NAME)
	private long selectionTime;


	public AbstractMigraineEventInfo(MigraineEvent migraineEvent,
	                                 long selectionTime) {
		this.migraineEvent = migraineEvent;
		this.selectionTime = selectionTime;

	}

	/**
	 * Builds one entry per row, in the collection's iteration order, from whatever each subclass's
	 * getEventInfo returns. An empty collection gives an empty list, and the input is left
	 * unchanged.
	 */
	public static <T extends AbstractSyncable<T>> List<T> getEventInfos(
			Collection<? extends AbstractMigraineEventInfo<T>> collection) {
		List<T> arrayList = new ArrayList(collection.size());
		for (AbstractMigraineEventInfo<T> abstractMigraineEventInfo : collection) {
			arrayList.add(abstractMigraineEventInfo.getEventInfo());
		}
		return arrayList;
	}

	/**
	 * Each subclass backs this with its own foreign event-info field.
	 */
	public abstract T getEventInfo();

	public long getId() {
		return this.id;
	}

	public MigraineEvent getMigraineEvent() {
		return this.migraineEvent;
	}

	@Override
	public long getSelectionTime() {
		return this.selectionTime;
	}


	public abstract void setEventInfo(T eventInfo);


	public void setId(long id) {
		this.id = id;
	}

	public void setMigraineEvent(MigraineEvent migraineEvent) {
		this.migraineEvent = migraineEvent;
	}


	@Override
	public void setSelectionTime(long selectionTime) {
		this.selectionTime = selectionTime;
	}


}
