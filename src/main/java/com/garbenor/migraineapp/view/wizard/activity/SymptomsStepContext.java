/*
 * Drives the symptoms step of the migraine wizard, where symptoms appear as SymptomRelation items
 * backed by a SummaryAdapter. Available items are all symptoms from the migraine service, mapped
 * onto relations already selected in the current migraine event. Adding and removing replace the
 * event's symptom set with an edited copy, and new symptoms are created through the service and
 * rewrapped as relations. The nested Factory builds the context and picks the subtitle by whether
 * the wizard is in review mode.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import app.resources.R;
import app.ui2.SummaryAdapter;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import migraine.wizard.MigraineWizard;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.Symptom;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.SymptomRelation;
import services.migraine.wizard.WizardStepType;

public class SymptomsStepContext extends EditableWizardStepContext {

    private SymptomsStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "symptoms", activity, new SummaryAdapter());
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.symptoms_add_label);
    }

    @Override
    public Class<?> getItemClass() {
        return Symptom.class;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.symptoms_step_header);
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable item) {
        hideSymptom((SymptomRelation) item);
    }

    @Override
    protected List getAvailableItems() {
        // Existing selected relations are reused, so a symptom already in the event appears with
        // its own relation object rather than a new one.
        return mapToRelations(getSelectedItems(), getMigraineService().findSymptoms());
    }

    @Override
    protected Set getSelectedItems() {
        return getMigraineEvent().getSymptoms();
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.SYMPTOMS;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable npc) {
        SymptomRelation symptomRelation = (SymptomRelation) npc;
        addSymptomRelation(symptomRelation);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable npc) {
        SymptomRelation symptomRelation = (SymptomRelation) npc;
        removeSymptomRelation(symptomRelation);
    }

    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters parameters) {
        Symptom symptom = new Symptom(parameters.getName());
        symptom.setCategory(parameters.getCategory());

        // The service's validated result is rewrapped, so the step gets a relation while the
        // symptom's attribute errors are kept.
        ValidatedEntity createdSymptom = getMigraineService().createSymptom(symptom);
        return rewrapEntity(createdSymptom);
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable npc) {
        return createSymptomRelation((Symptom) npc);
    }

    /**
     * Hides the underlying symptom in the service; the event's selected set is not changed here.
     */
    protected void hideSymptom(SymptomRelation relation) {
        getMigraineService().hideNamedPatientCustomizable(relation.getBaseNPC());
    }

    protected SymptomRelation createSymptomRelation(Symptom symptom) {
        return new SymptomRelation(symptom);
    }

    /**
     * A null set is first replaced by an empty one so the copy never starts from null; the event
     * then receives a new set rather than having its current one mutated.
     */
    protected void addSymptomRelation(SymptomRelation relation) {
        if (getMigraineEvent().getSymptoms() == null) {
            getMigraineEvent().setSymptoms(new HashSet<>());
        }

        Set<SymptomRelation> newSymptomRelations = new HashSet<>(getMigraineEvent().getSymptoms());
        newSymptomRelations.add(relation);

        getMigraineEvent().setSymptoms(newSymptomRelations);
    }

    /**
     * Does nothing when no set exists, and stores null instead of an empty set, so removing the
     * last symptom leaves the event with no symptom set: {A} minus A becomes null.
     */
    protected void removeSymptomRelation(SymptomRelation relation) {
        if (getMigraineEvent().getSymptoms() != null) {
            Set<SymptomRelation> newSymptomRelations = new HashSet<>(getMigraineEvent().getSymptoms());
            newSymptomRelations.remove(relation);

            getMigraineEvent().setSymptoms(newSymptomRelations);
            if (getMigraineEvent().getSymptoms().isEmpty()) {
                getMigraineEvent().setSymptoms(null);
            }
        }
    }

    public static class Factory implements WizardStepContextFactory<SymptomRelation> {

        private static final long serialVersionUID = -2500108225855065083L;

        @Override
        public SymptomsStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.symptoms_step_title);
            // Review mode picks the review subtitle; otherwise the normal step subtitle is used.
            String subtitle = MigraineWizard.getWizard().isReviewMode() ?
                    activity.getString(R.string.symptoms_step_subtitle_review) :
                    activity.getString(R.string.symptoms_step_subtitle);
            return new SymptomsStepContext(title, subtitle, activity);
        }
    }
}
