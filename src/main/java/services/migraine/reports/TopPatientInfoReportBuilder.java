/*
 * Counts, across migraine events, how many events name each item a subclass supplies, and returns
 * the most frequent as item-count tuples. Subclasses only pick each event's items; this class
 * counts, ranks, cuts and re-sorts.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import services.common.Named;
import services.common.Tuple;
import services.migraine.MigraineEvent;

public abstract class TopPatientInfoReportBuilder<T extends Serializable & List<Tuple<V, Integer>>, V extends Named<V>> implements ReportBuilder<T> {

	@Override
	@SuppressWarnings("unchecked")
	public T build(Collection<MigraineEvent> migraineEvents, long startTimeStamp, long endTimeStamp,int page, int pageSize) {
		// This entry point always asks for the top three items.
		return (T)build(migraineEvents, 3);
	}

	@SuppressWarnings("unchecked")
	public T build(Collection<MigraineEvent> migraineEvents, int resultSize) {
		T sortedLists = (T) new ArrayList<Tuple<V, Integer>>(migraineEvents.size());

		for (MigraineEvent migraineEvent : migraineEvents) {
			// The subclass hook runs twice per event: once for this null check and once for the
			// loop.
			if (getNamedPatientCustomizable(migraineEvent) == null) {
				continue;
			}

			for (V item : this.getNamedPatientCustomizable(migraineEvent)) {
				Tuple<V, Integer> _tuple =  Tuple.findByKey(sortedLists, item);
				if (_tuple == null) {
					_tuple = new Tuple<V, Integer>(item, 0);
					sortedLists.add(_tuple);
				}

				_tuple.setValue(_tuple.getValue() + 1);
			}
		}

		Collections.sort(sortedLists, Tuple.TUPLE_VALUE_COMPARATOR);
		Collections.reverse(sortedLists);
		T result = (T) new ArrayList<Tuple<V,Integer>>();

		for (Tuple<V,Integer> tuple : sortedLists) {
			result.add(tuple);
			// Stops once resultSize items are taken; with 0 or less the size never matches, so
			// every item is kept.
			if (result.size() == resultSize) {
				break;
			}
		}

		// The final order is highest count first, with ties by name ascending: A=2, B=2 and C=5
		// sort to B, A, C, then reverse to C, A, B.
		Collections.sort(result, new Comparator<Tuple<V,Integer>>() {
			@Override
			public int compare(Tuple<V, Integer> o1, Tuple<V, Integer> o2) {
				if (o1.getValue().equals(o2.getValue())) {
					return o2.getKey().getName().compareTo(o1.getKey().getName());
				} else {
					return o1.getValue().compareTo(o2.getValue());
				}
			}
		});
		Collections.reverse(result);

		// Null when no event gave any item.
		return sortedLists.isEmpty()?null:result;
	}

	protected TopPatientInfoReportBuilder() {}

	protected abstract Set<V> getNamedPatientCustomizable(MigraineEvent migraineEvent);
}
