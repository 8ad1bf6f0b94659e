/*
 * Supplies the inherited top-items report logic with the single base location of each migraine
 * event, or nothing when the event has no location.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.migraine.PatientLocation;

public class LocationReportBuilder<T extends Serializable & List<Tuple<PatientLocation, Integer>>>
		extends TopPatientInfoReportBuilder<T,PatientLocation> {
	@Override
	protected Set<PatientLocation> getNamedPatientCustomizable(MigraineEvent event) {
		Set<PatientLocation> rval = new HashSet<PatientLocation>();
		// The set holds at most one element, so each event adds a location at most once.
		if ( event.getLocation() != null ) rval.add( event.getLocation().getBaseNPC() );
		return rval;
	}	
}
