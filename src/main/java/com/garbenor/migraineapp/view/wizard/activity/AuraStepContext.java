/*
 * Lets the user record which auras came with a migraine event. The Factory resolves the labels and
 * calls the private constructor. The overridden hooks cast their arguments and delegate to the
 * typed helpers. The event's aura set is never changed in place. Each add or remove stores a new
 * copy, and the set becomes null once its last aura is removed.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PatientAura;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PatientAuraRelation;
import services.migraine.wizard.WizardStepType;

import app.resources.R;

public class AuraStepContext extends EditableWizardStepContext {

    /**
     * The only way to create this context, since the constructor is private.
     */
    public static class Factory implements WizardStepContextFactory<PatientAuraRelation> {

        private static final long serialVersionUID = -2572405880365862551L;

        @Override
        public AuraStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.post20AurasExperienced);
            String subtitle = activity.getString(R.string.post20IndicateWhichIf);
            return new AuraStepContext(title, subtitle, activity);
        }
    }

    private AuraStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "auras", activity);
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable model) {
        // Any model that is not a PatientAura fails the cast with ClassCastException.
        return createAuraRelation((PatientAura) model);
    }

    protected void hideAuraRelation(PatientAuraRelation rel) {
        // Hiding acts on the underlying aura through the service, not on this event's selection.
        getMigraineService().hideNamedPatientCustomizable(rel.getBaseNPC());
    }

    protected PatientAuraRelation createAuraRelation(PatientAura model) {
        return new PatientAuraRelation(model);
    }

    /**
     * A missing set is created first; adding an aura that is already present leaves the copy
     * unchanged.
     */
    protected void addAuraRelation(PatientAuraRelation rel) {
        if (getMigraineEvent().getAuras() == null) {
            getMigraineEvent().setAuras(new HashSet<PatientAuraRelation>());
        }
        Set<PatientAuraRelation> newRelSet = new HashSet<PatientAuraRelation>(getMigraineEvent().getAuras());
        newRelSet.add(rel);
        getMigraineEvent().setAuras(newRelSet);
    }

    /**
     * No-op when the event has no auras; a removal that leaves the set empty stores null instead.
     */
    protected void removeAuraRelation(PatientAuraRelation rel) {
        if (getMigraineEvent().getAuras() != null) {
            Set<PatientAuraRelation> newRelSet = new HashSet<PatientAuraRelation>(getMigraineEvent().getAuras());
            newRelSet.remove(rel);
            getMigraineEvent().setAuras(newRelSet);
            if (getMigraineEvent().getAuras().isEmpty())
                getMigraineEvent().setAuras(null);
        }
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable customizable) {
        hideAuraRelation((PatientAuraRelation) customizable);
    }

    public String getHintLabel() {
        return activity.getString(R.string.aurasHint);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getItemClass() {
        return PatientAura.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.createNew);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    protected List<PatientAuraRelation> getAvailableItems() {
        List<PatientAura> availableAuras = getMigraineService().findPatientAuras();
        // The event's set may be null and is passed through without a check.
        return mapToRelations(getMigraineEvent().getAuras(), availableAuras);
    }

    @Override
    protected Set<PatientAuraRelation> getSelectedItems() {
        // Returns the event's own set, or null when no aura is selected.
        return getMigraineEvent().getAuras();
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.AURA;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable customizable) {
        addAuraRelation((PatientAuraRelation)customizable);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable customizable) {
        removeAuraRelation((PatientAuraRelation)customizable);
    }

    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters createParams) {
        // The name and category come from the dialog, and the service's ValidatedEntity is
        // converted by rewrapEntity.
        PatientAura activity = new PatientAura(createParams.getName());
        activity.setCategory(createParams.getCategory());
        ValidatedEntity<PatientAura> createdActivity = getMigraineService().createPatientAura(activity);

        return rewrapEntity(createdActivity);
    }
}
