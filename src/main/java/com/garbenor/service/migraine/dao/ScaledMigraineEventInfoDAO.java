/*
 * Reads event-info rows for one migraine event, restricted to one relief scale. A single prepared
 * query with two placeholders is built on first use and kept. Each call fills in the event and the
 * scale and runs the query through migraineEventInfoDao. getEventInfosForEvent then turns the rows
 * into the underlying T objects.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.garbenor.service.migraine.AbstractScaledMigraineEventInfo;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import services.common.AbstractSyncable;
import services.migraine.MigraineEvent;
import services.migraine.ReliefScale;

public class ScaledMigraineEventInfoDAO<T extends AbstractSyncable> extends
		MigraineEventInfoDAO<T> {

	/**
	 * Null until the first lookup, then reused by every later call on this instance.
	 */
	private PreparedQuery<AbstractMigraineEventInfo<T>> reliefActionsForEventQuery;

	private PreparedQuery<AbstractMigraineEventInfo<T>> makeScaledEventInfoForEventQuery()
			throws SQLException {
		QueryBuilder<AbstractMigraineEventInfo<T>, ?> qb = migraineEventInfoDao.queryBuilder();
		SelectArg migraineEventArg = new SelectArg();
		SelectArg scaleArg = new SelectArg();
		qb.where().eq("migraine_event_id", migraineEventArg)
				.and().eq("scale", scaleArg);
		// The placeholders are numbered in the order they are added to the where clause:
		// migraine_event_id is 0 and scale is 1. The values set before each query must follow that
		// order.
		return qb.prepare();
	}

	public ScaledMigraineEventInfoDAO(ConnectionSource source, 
			Class<? extends AbstractScaledMigraineEventInfo<T>> scaledEventInfoClass, 
			Class<T> underlyingClass) throws SQLException {
		super(source, scaledEventInfoClass, underlyingClass);
	}

	public List<T> getEventInfosForEvent(MigraineEvent event, ReliefScale scale) throws SQLException {
		return AbstractMigraineEventInfo.getEventInfos(getMigraineEventInfosForEvent(event, scale));
	}

	public List<AbstractMigraineEventInfo<T>> getMigraineEventInfosForEvent(MigraineEvent event, 
			ReliefScale scale) throws SQLException {
		if (reliefActionsForEventQuery == null) {
			reliefActionsForEventQuery = makeScaledEventInfoForEventQuery();
		}
		reliefActionsForEventQuery.setArgumentHolderValue(0, event);
		reliefActionsForEventQuery.setArgumentHolderValue(1, scale);
		return migraineEventInfoDao.query(reliefActionsForEventQuery);
	}

}
