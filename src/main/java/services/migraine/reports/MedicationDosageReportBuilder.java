/*
 * Totals the recorded doses per medication across a set of migraine events and returns one new
 * intake per medication as a sorted list. Doses are summed in a map keyed by each intake's base
 * medication. Each map entry then becomes a fresh MedicationIntake carrying the total, and the
 * list is sorted by the intake's own ordering.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableImpl;

public class MedicationDosageReportBuilder<T extends Serializable & List<MedicationIntake>>
        implements ReportBuilder<T> {

    @Override
    public T build(Collection<MigraineEvent> events, long startTime, long endTime, int startTimeZoneOffset,
            int endTimeZoneOffset) {
        Map<NamedPatientCustomizable, Double> medications = new HashMap<NamedPatientCustomizable, Double>();

        for (MigraineEvent event : events) {
            // Intakes come from the event's generic lookup by class; the raw set cast only adapts
            // the element type.
            for (MedicationIntake medicationIntake : (java.util.Set<MedicationIntake>) (java.util.Set) event.getReferencedNamedPatientCustomizable(MedicationIntake.class)) {
                NamedPatientCustomizableImpl correspondingMedication = medicationIntake.getBaseNPC();
                // Intakes whose medication is named as none are left out of the totals.
                if (correspondingMedication.hasNameAsNone()) {
                    continue;
                }

                Double value = medications.get(correspondingMedication);

                // The first dose starts the sum and later ones add to it, so doses of 200 and 400
                // for one medication give 600.
                if (value == null) {
                    medications.put(correspondingMedication, medicationIntake.getDose());
                } else {
                    medications.put(correspondingMedication, value + medicationIntake.getDose());
                }
            }
        }

        List<MedicationIntake> medicationIntakes = new ArrayList<MedicationIntake>();

        for (Entry<NamedPatientCustomizable, Double> medication : medications.entrySet()) {
            MedicationIntake medicationIntake = new MedicationIntake((Medication) medication.getKey());
            medicationIntake.setDose(medication.getValue());
            medicationIntakes.add(medicationIntake);
        }

        Collections.sort(medicationIntakes);
        // An empty result is reported as null rather than as an empty list.
        return !medicationIntakes.isEmpty() ? (T) medicationIntakes : null;
    }

}
