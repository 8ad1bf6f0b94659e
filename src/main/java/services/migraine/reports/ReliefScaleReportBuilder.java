/*
 * Builds a ranked list of relief items, both medications and pain-relief actions, showing how
 * often each was rated helpful or somewhat helpful across events. Each event's medication-intake
 * and relief-action multimaps are merged into one map from item to every rating it received. Each
 * map entry then becomes a report item, and the list is sorted by the item's own ordering.
 */
package services.migraine.reports;

import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.ReliefScale;

public class ReliefScaleReportBuilder<T extends Serializable & List<ReliefScaleReportItem>> implements ReportBuilder<T> {

    /**
     * Appends each rating in the multimap to the list for the item it is paired with, creating
     * that list the first time the item is seen. Entries are read with the rating as key and the
     * item as value; a null or empty multimap adds nothing.
     */
    private void addToReliefsMap(Map<NamedPatientCustomizable, List<ReliefScale>> reliefs,
            Multimap namedPatientCustomizablesAndReliefScales) {
        if (namedPatientCustomizablesAndReliefScales == null || namedPatientCustomizablesAndReliefScales.isEmpty()) {
            return;
        }

        for (Map.Entry<ReliefScale, NamedPatientCustomizable> painReliefActionAndReliefScale : (Collection<Map.Entry<ReliefScale, NamedPatientCustomizable>>) namedPatientCustomizablesAndReliefScales
                .entries()) {
            NamedPatientCustomizable reliefBase = painReliefActionAndReliefScale.getValue();

            if (!reliefs.containsKey(reliefBase)) {
                reliefs.put(reliefBase, new ArrayList<ReliefScale>());
            }

            reliefs.get(reliefBase).add(painReliefActionAndReliefScale.getKey());
        }
    }

    /**
     * Sets the dose of every intake value to 0 and returns the same multimap, or null as given.
     * The intake objects are the ones the event holds, so the event also sees the zeroed doses
     * afterwards.
     */
    private Multimap removeDosages(Multimap namedPatientCustomizablesAndReliefScales) {
        if (namedPatientCustomizablesAndReliefScales != null) {
            for (MedicationIntake medicationIntake : (Collection<MedicationIntake>) namedPatientCustomizablesAndReliefScales.values()) {
                medicationIntake.setDose(0d);
            }
        }

        return namedPatientCustomizablesAndReliefScales;
    }

    @Override
    public T build(Collection<MigraineEvent> events, long startTime, long endTime, int startTimeZoneOffset,
            int endTimeZoneOffset) {
        if (events.size() == 0) {
            return null;
        }

        Map<NamedPatientCustomizable, List<ReliefScale>> reliefs = new HashMap<NamedPatientCustomizable, List<ReliefScale>>();

        for (MigraineEvent event : events) {
            // Dosages are zeroed before intakes become map keys, so every intake enters the map
            // with a dose of 0.
            addToReliefsMap(reliefs, removeDosages(event.getMedicationIntakes()));
            addToReliefsMap(reliefs, event.getPainReliefActions());
        }

        List<ReliefScaleReportItem> result = new ArrayList<ReliefScaleReportItem>();

        for (NamedPatientCustomizable actionWithRelief : reliefs.keySet()) {
            List<ReliefScale> reliefScales = reliefs.get(actionWithRelief);
            // For example, ratings HELPFUL, HELPFUL, SOMEWHAT_HELPFUL and one other give a total
            // of 4, helpful 2 and somewhat helpful 1.
            ReliefScaleReportItem currentItem = new ReliefScaleReportItem(actionWithRelief, reliefScales.size(),
                    Collections.frequency(reliefScales, ReliefScale.HELPFUL),
                    Collections.frequency(reliefScales, ReliefScale.SOMEWHAT_HELPFUL));
            result.add(currentItem);
        }

        // An empty list is reported as null.
        if (result.size() == 0) {
            return null;
        }

        Collections.sort(result);

        return (T) result;
    }

}
