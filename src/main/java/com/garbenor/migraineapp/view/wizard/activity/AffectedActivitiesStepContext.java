/*
 * Lets the user mark which of their patient activities a migraine event affected, as one step of
 * the options wizard. The nested Factory reads the title and subtitle from string resources and is
 * the only way to build the context, since the constructor is private. The class overrides the
 * hooks declared by EditableWizardStepContext, and each hook casts its argument and hands it to a
 * typed helper. Adds and removes never modify the event's affected-activities set in place. They
 * build a new set and pass it to the setter, and an empty result after a removal is stored as
 * null.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PatientActivity;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.wizard.WizardStepType;

import app.resources.R;

public class AffectedActivitiesStepContext extends EditableWizardStepContext {

    /**
     * Builds a step context whose labels come from the hosting activity's string resources, so
     * they follow the device locale.
     */
    public static class Factory implements WizardStepContextFactory<PatientActivityRelation> {
        @Override
        public AffectedActivitiesStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.post20ActivityAffectedByMy);
            String subtitle = activity.getString(R.string.post20IndicateAllOfThe);
            return new AffectedActivitiesStepContext(title, subtitle, activity);
        }
    }

    private AffectedActivitiesStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "affected-activities", activity);
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable model) {
        // The cast throws ClassCastException for any model that is not a PatientActivity.
        return createAffectedActivityRelation((PatientActivity) model);
    }

    protected void hideAffectedActivityRelation(PatientActivityRelation rel) {
        // Hides the underlying customizable through the migraine service; the relation stays in
        // this event's set.
        getMigraineService().hideNamedPatientCustomizable(rel.getBaseNPC());
    }

    protected PatientActivityRelation createAffectedActivityRelation(PatientActivity model) {
        return new PatientActivityRelation(model);
    }

    /**
     * A null set is first replaced by an empty one so the copy below has something to copy; adding
     * a relation that is already present leaves the set unchanged.
     */
    protected void addAffectedActivityRelation(PatientActivityRelation rel) {
        if (getMigraineEvent().getAffectedActivities() == null) {
            getMigraineEvent().setAffectedActivities(new HashSet<PatientActivityRelation>());
        }
        Set<PatientActivityRelation> newRelSet = new HashSet<PatientActivityRelation>(getMigraineEvent()
                .getAffectedActivities());
        newRelSet.add(rel);
        getMigraineEvent().setAffectedActivities(newRelSet);
    }

    /**
     * Does nothing when no set exists yet. Removing the last entry leaves null rather than an
     * empty set: with {A}, removing A gives {} and then null.
     */
    protected void removeAffectedActivityRelation(PatientActivityRelation rel) {
        if (getMigraineEvent().getAffectedActivities() != null) {
            Set<PatientActivityRelation> newRelSet = new HashSet<PatientActivityRelation>(getMigraineEvent()
                    .getAffectedActivities());
            newRelSet.remove(rel);
            getMigraineEvent().setAffectedActivities(newRelSet);
            if (getMigraineEvent().getAffectedActivities().isEmpty())
                getMigraineEvent().setAffectedActivities(null);
        }
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable customizable) {
        hideAffectedActivityRelation((PatientActivityRelation) customizable);
    }

    public String getHintLabel() {
        return activity.getString(R.string.affectedActivitiesHint);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getItemClass() {
        return PatientActivity.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.affectedActivitiesAddLabel);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<PatientActivityRelation> getAvailableItems() {
        List<PatientActivity> availableActivities = getMigraineService().findPatientActivities();
        // The event's set may be null here; it is passed to mapToRelations as it is.
        return mapToRelations(getMigraineEvent().getAffectedActivities(), availableActivities);
    }

    @Override
    protected Set<PatientActivityRelation> getSelectedItems() {
        // Returns the event's own set, which is null when nothing has been selected or the last
        // item was removed.
        return getMigraineEvent().getAffectedActivities();
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.AFFECTED_ACTIVITIES;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable customizable) {
        addAffectedActivityRelation((PatientActivityRelation)customizable);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable customizable) {
        removeAffectedActivityRelation((PatientActivityRelation)customizable);
    }

    /**
     * The new activity takes its name and category from the dialog parameters. The service returns
     * a ValidatedEntity, which rewrapEntity converts to the form the base class expects.
     */
    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters createParams) {
        PatientActivity activity = new PatientActivity(createParams.getName());
        activity.setCategory(createParams.getCategory());
        ValidatedEntity<PatientActivity> createdActivity = getMigraineService().createPatientActivity(activity);

        return rewrapEntity(createdActivity);
    }
}
