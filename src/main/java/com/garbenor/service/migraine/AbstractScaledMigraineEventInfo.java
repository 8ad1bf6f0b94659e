/*
 * Adds a ReliefScale and the time that scale was last changed to the event-info base, both stored
 * as columns next to the inherited ones. The no-argument constructor, which ORMLite uses to build
 * the rows it reads, leaves the event null, the scale unset and both times at 0.
 */
package com.garbenor.service.migraine;

import com.j256.ormlite.field.DatabaseField;

import java.util.Collection;
import java.util.Iterator;

import services.common.AbstractSyncable;
import services.migraine.MigraineEvent;
import services.migraine.ReliefScale;

public abstract class AbstractScaledMigraineEventInfo<T extends AbstractSyncable>
		extends AbstractMigraineEventInfo<T> {
	public static final String SCALE_COLUMN_NAME = "scale";
	public static final String SCALE_MODIFIED_TIME_COLUMN_NAME = "scaleModifiedTime";
	@DatabaseField(columnName = SCALE_COLUMN_NAME)
	private ReliefScale scale;
	@DatabaseField(columnName = SCALE_MODIFIED_TIME_COLUMN_NAME)
	private long scaleModifiedTime;

	public AbstractScaledMigraineEventInfo() {
		super(null, 0);
	}

	public AbstractScaledMigraineEventInfo(MigraineEvent migraineEvent, ReliefScale scale,
	                                       long selectionTime, long scaleModifiedTime) {
		super(migraineEvent, selectionTime);
		this.scale = scale;
		this.scaleModifiedTime = scaleModifiedTime;
	}

	/**
	 * Removes in place every element whose scale is not the given one, comparing with !=, and
	 * returns the same collection. The caller's collection therefore changes and must support
	 * Iterator.remove. For example, scales A, B, A filtered by A leave A, A, and passing null
	 * keeps only rows with no scale.
	 */
	public static <T extends AbstractScaledMigraineEventInfo> Collection<T> retainByScale(
			Collection<T> collection, ReliefScale scale) {
		Iterator<T> it = collection.iterator();
		while (it.hasNext()) {
			if (it.next().getScale() != scale) {
				it.remove();
			}
		}
		return collection;
	}

	public ReliefScale getScale() {
		return this.scale;
	}

	public long getScaleModifiedTime() {
		return this.scaleModifiedTime;
	}

	public void setScale(ReliefScale scale) {
		this.scale = scale;
	}


}
