/*
 * Supplies the pain-trigger view of a migraine event to the TopPatientInfoReportBuilder base
 * class, binding its info type to PainTrigger and its result type to a serializable list of
 * trigger-and-count tuples; a shared instance comes from getBuilder.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.util.Tuple;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PainTriggersReportBuilder<T extends Serializable & List<Tuple<PainTrigger, Integer>>> extends
		TopPatientInfoReportBuilder<T,PainTrigger> {

	private static final PainTriggersReportBuilder<?> _instance = new PainTriggersReportBuilder<>();

	public static PainTriggersReportBuilder<?> getBuilder() {
		return _instance;
	}

	/**
	 * An event with no trigger set yields a new empty set, so callers never receive null.
	 */
	@Override
	protected Set<PainTrigger> getPatientEventInfo(MigraineEvent event) {
		return event.getTriggers() != null ? event.getTriggers() : new HashSet<PainTrigger>();
	}
	
	
}
