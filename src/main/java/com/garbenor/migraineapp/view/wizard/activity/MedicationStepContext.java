/*
 * Wizard step context for the relief medications taken during a migraine event, with any number
 * selectable. Stored medications come from the service and are paired with intakes already on the
 * event, so earlier choices keep their data. Choosing a medication files its intake under a relief
 * scale, both in the event's intake multimap and in the matching per-scale set. Removing one
 * deletes it from every scale of the multimap and writes the multimap back. New medications are
 * built from MedicationParameters with strength, unit and form, created through the service and
 * rewrapped; the base step calls these hooks with generic items that are cast to MedicationIntake
 * or Medication.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.google.common.collect.Sets;
import com.google.common.collect.Multimap;
import com.garbenor.migraineapp.view.model.MedicationParameters;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import resources.R;
import app.ui2.MedicationPickerAdapter;

import services.common.ValidatedEntity;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.wizard.WizardStepType;

public class MedicationStepContext extends EditableWizardStepContext {

    private MedicationStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        // Unlike the location step, this passes a MedicationPickerAdapter to the base constructor
        // to show the list.
        super(title, subtitle, "medications", activity, new MedicationPickerAdapter());
    }

    protected void hideIntake(MedicationIntake intake) {
        // Hides the medication itself through the intake's base item, not just this event's
        // intake.
        getMigraineService().hideNamedPatientCustomizable(intake.getBaseNPC());
    }

    protected MedicationIntake toMedicationIntake(Medication item) {
        return new MedicationIntake(item);
    }

    protected void saveIntake(MedicationIntake intake) {
        MigraineEvent migraineEvent = getMigraineEvent();

        Multimap<ReliefScale, MedicationIntake> intakes = migraineEvent.getMedicationIntakes();
        // Returns early if the intake is already under any relief scale, so saving twice neither
        // duplicates it nor moves it to another scale.
        for (ReliefScale scale : ReliefScale.values()) {
            if (intakes.get(scale).contains(intake)) {
                return;
            }
        }

        // An intake with no scale is filed as UNSURE, so it lands in the UNSURE multimap entry and
        // in the unsure set below.
        if (intake.getScale() == null) {
            intake.setScale(ReliefScale.UNSURE);
        }

        // Guava's Multimap.get returns a live view, so adding to it writes into the event's
        // multimap directly.
        intakes.get(intake.getScale()).add(intake);

        // Each per-scale set is copied into a new HashSet, extended, and set back on the event,
        // keeping it in step with the multimap entry just added.
        Set<MedicationIntake> medications = null;
        switch (intake.getScale()) {
        case UNHELPFUL:
            medications = new HashSet<>(migraineEvent.getUnhelpfulMedications());
            medications.add(intake);
            migraineEvent.setUnhelpfulMedications(medications);
            break;
        case UNSURE:
            medications = new HashSet<>(migraineEvent.getUnsureMedications());
            medications.add(intake);
            migraineEvent.setUnsureMedications(medications);
            break;
        case HELPFUL:
            medications = new HashSet<>(migraineEvent.getHelpfulMedications());
            medications.add(intake);
            migraineEvent.setHelpfulMedications(medications);
            break;
        case SOMEWHAT_HELPFUL:
            medications = new HashSet<>(migraineEvent.getSomeWhatHelpfulMedications());
            medications.add(intake);
            migraineEvent.setSomeWhatHelpfulMedications(medications);
            break;
        }
    }

    protected void removeIntake(MedicationIntake intake) {
        MigraineEvent migraineEvent = getMigraineEvent();
        Multimap<ReliefScale, MedicationIntake> intakes = migraineEvent.getMedicationIntakes();
        // Removes the intake under every scale key, so the caller need not know which scale it was
        // filed under.
        for (ReliefScale scale : ReliefScale.values()) {
            intakes.remove(scale, intake);
        }
        // Writes the changed multimap back to the event after the removals.
        migraineEvent.setMedicationIntakes(intakes);
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable npc) {
        hideIntake((MedicationIntake)npc);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.wizard_type_relief_medication_title);
    }

    @Override
    public Class<?> getItemClass() {
        return Medication.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.wizard_step_migraine_medications_add);
    }

    @Override
    protected List<MedicationIntake> getAvailableItems() {
        List<MedicationIntake> availableMedications = new ArrayList<>();
        // Gathers every recorded intake across all scales once, so each stored medication is
        // matched against the same set.
        Set<MedicationIntake> medicationIntakes = Sets.newHashSet(getMigraineEvent()
                .getMedicationIntakes().values());
        for (Medication item : getMigraineService().findReliefMedications()) {
            MedicationIntake medicationIntake = null;
            for (MedicationIntake currentMedicationIntake : medicationIntakes) {
                // A medication matches an intake when name, form, strength and unit all agree; for
                // unit, a null on the medication matches only an intake whose unit is also null.
                if (item.getName().equals(currentMedicationIntake.getName())
                        && item.getForm() == currentMedicationIntake.getForm()
                        && item.getStrength() == currentMedicationIntake.getStrength()
                        && (item.getUnit() != null ? item.getUnit().equals(
                                currentMedicationIntake.getUnit()) : currentMedicationIntake
                                .getUnit() == null)) {
                    // reuse the intake already recorded for this medication
                    medicationIntake = currentMedicationIntake;
                    break;
                }
            }

            // With no matching intake a new one is built, so medications not yet taken still
            // appear in the list.
            if (medicationIntake == null) {
                medicationIntake = new MedicationIntake(item);
            }
            // Visibility is copied from the stored medication every time, including onto a reused
            // intake.
            medicationIntake.setVisible(item.isVisible());
            availableMedications.add(medicationIntake);
        }
        return availableMedications;
    }

    @Override
    protected Set<?> getSelectedItems() {
        // The selection is every intake under any scale, gathered into one set.
        return Sets.newHashSet(getMigraineEvent().getMedicationIntakes().values());
    }

    @Override
    public WizardStepType getStepType(){
        return WizardStepType.MEDICATION;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable item) {
        saveIntake((MedicationIntake) item);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable item) {
        removeIntake((MedicationIntake) item);
    }

    @Override
    protected ValidatedEntity<Medication> createCustomizable(NamedPatientCustomizableParameters parameters) {
        // The add form for this step must supply MedicationParameters; any other parameter type
        // makes this cast throw ClassCastException.
        MedicationParameters medicationParameters = (MedicationParameters) parameters;

        Medication medication = new Medication(medicationParameters.getName(), null);
        medication.setCategory(medicationParameters.getCategory());
        medication.setStrength(medicationParameters.getStrength());
        medication.setUnit(medicationParameters.getUnit());
        medication.setForm(medicationParameters.getForm());
        // The service's createReliefMedication result is rewrapped as a ValidatedEntity of
        // Medication for the base step.
        return rewrapEntity(getMigraineService().createReliefMedication(medication));
    }

    /**
     * The constructor is private, so this factory is how the step is built; it reads title and
     * subtitle from the activity it is given.
     */
    public static class Factory implements WizardStepContextFactory<MedicationIntake> {

        private static final long serialVersionUID = -8723456703438142687L;

        @Override
        public MedicationStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.wizard_reflect_relief_medication_title);
            String subtitle = activity.getString(R.string.wizard_reflect_relief_medication_subtitle);

            return new MedicationStepContext(title, subtitle, activity);
        }
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable item) {
        // Wraps a plain Medication picked from the list into a new MedicationIntake.
        return toMedicationIntake((Medication) item);
    }
}
