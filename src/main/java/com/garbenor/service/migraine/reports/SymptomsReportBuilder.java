/*
 * Feeds each event's symptom set to the generic top-info builder, whose singleton is returned by
 * getBuilder.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.Symptom;
import com.garbenor.service.migraine.util.Tuple;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SymptomsReportBuilder <T extends Serializable & List<Tuple<Symptom, Integer>>> extends TopPatientInfoReportBuilder<T, Symptom> {

	private static final SymptomsReportBuilder<?>  _instance = new SymptomsReportBuilder<>();

	@SuppressWarnings("unchecked")
    public static SymptomsReportBuilder<?> getBuilder() {
		return _instance;
	}

	@Override
	protected Set<Symptom> getPatientEventInfo(MigraineEvent event) {
		// A null symptom set becomes a new empty set, so the base class never receives null from
		// this method.
		return event.getSymptoms() != null ? event.getSymptoms() : new HashSet<Symptom>();
	}

}
