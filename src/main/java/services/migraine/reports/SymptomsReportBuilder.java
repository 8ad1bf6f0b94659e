/*
 * Supplies the items counted by the top-items report for symptoms: each event's symptom relations
 * are unwrapped into their base symptoms, and the parent builder tallies how many events name each
 * one.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.migraine.Symptom;
import services.migraine.migrainerel.SymptomRelation;

public class SymptomsReportBuilder<T extends Serializable & List<Tuple<Symptom, Integer>>> extends TopPatientInfoReportBuilder<T, Symptom> {

	@Override
	protected Set<Symptom> getNamedPatientCustomizable(MigraineEvent migraineEvent) {
		Set<Symptom> symptoms = new HashSet<Symptom>();
		// An event with no symptom list gives an empty set, not null.
		if (migraineEvent.getSymptoms() != null) {
			for (SymptomRelation symptomRelation : migraineEvent.getSymptoms()) {
				symptoms.add(symptomRelation.getBaseNPC());
			}
		}

		return symptoms;
	}
}
