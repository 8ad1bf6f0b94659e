/*
 * Collects, for one migraine event, the base items behind its aura relations so the inherited
 * top-items report logic can tally auras across events.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.migraine.PatientAura;
import services.migraine.migrainerel.PatientAuraRelation;

public class AuraReportBuilder<T extends Serializable & List<Tuple<PatientAura, Integer>>>
		extends TopPatientInfoReportBuilder<T,PatientAura> {
	@Override
	protected Set<PatientAura> getNamedPatientCustomizable(MigraineEvent event) {
		Set<PatientAura> rval = new HashSet<PatientAura>();
		// A null aura list yields an empty set, and repeats within one event collapse to one
		// entry.
		if ( event.getAuras() != null ) for ( PatientAuraRelation auraRel : event.getAuras() ) rval.add(auraRel.getBaseNPC()); 
		return rval;		
	}

}
