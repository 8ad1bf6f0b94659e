package services.migraine.reports;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.migraine.PainTrigger;

public class PainTriggersReportBuilder<V extends PainTrigger<V>, T extends Serializable & List<Tuple<V, Integer>>>
		extends TopPatientInfoReportBuilder<T,V> {

	@SuppressWarnings("unchecked")
	@Override
	protected Set<V> getNamedPatientCustomizable(MigraineEvent event) {
		// The raw Set cast skips element checks, so V must match what the event's triggers hold.
		// An empty set is returned when the triggers are null.
		if ( event.getTriggers() != null ) return (Set<V>) (Set) event.getTriggers();
		return new HashSet<V>();
	}

}
