/*
 * Supplies the inherited top-items report logic with the distinct base triggers of each migraine
 * event, typed as the trigger subtype V.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;

public class PainTriggersReportBuilder<V extends PainTrigger<V>, T extends Serializable & List<Tuple<V, Integer>>>
		extends TopPatientInfoReportBuilder<T,V> {

	@SuppressWarnings("unchecked")
	@Override
	protected Set<V> getNamedPatientCustomizable(MigraineEvent event) {
		// An empty set is returned when the triggers are null.
		Set<V> rval = new HashSet<V>();
		// The cast to V is unchecked, which is why the method carries the suppression annotation;
		// repeats within one event collapse in the set.
		if ( event.getTriggers() != null ) for ( PainTriggerRelation triggerRel : event.getTriggers() ) rval.add( (V) triggerRel.getBaseNPC() );
		return rval;
	}

}
