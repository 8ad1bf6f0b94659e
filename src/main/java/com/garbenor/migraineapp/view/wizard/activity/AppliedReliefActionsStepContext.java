/*
 * Records which pain relief actions were taken during a migraine event and how much each one
 * helped. Selected relations live in the event's multimap keyed by ReliefScale. Each add also
 * copies the relation into the event's per-scale set for its rating. Available and selected items
 * come from flattening the multimap's values across all scales. Removal rebuilds the multimap from
 * a copy and stores it back. The base class receives a PainReliefActionAdapter to render the rows.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui2.PainReliefActionAdapter;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainReliefAction;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.wizard.WizardStepType;

import app.resources.R;

public class AppliedReliefActionsStepContext extends EditableWizardStepContext {

    public static class Factory implements WizardStepContextFactory<PainReliefActionRelation> {
        @Override
        public AppliedReliefActionsStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.post20IReliefActionsDid);
            String subtitle = activity.getString(R.string.post20TapToRate);
            return new AppliedReliefActionsStepContext(title, subtitle, activity);
        }
    }

    private AppliedReliefActionsStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        // Unlike the plain list steps, this step passes a PainReliefActionAdapter to the base
        // constructor.
        super(title, subtitle, "reliefs", activity, new PainReliefActionAdapter());
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable model) {
        return createReliefActionRelation((PainReliefAction) model);
    }

    protected void hideReliefActionRelation(PainReliefActionRelation rel) {
        getMigraineService().hideNamedPatientCustomizable(rel.getBaseNPC());
    }

    protected PainReliefActionRelation createReliefActionRelation(PainReliefAction model) {
        return new PainReliefActionRelation(model);
    }

    /**
     * Adds a relation in three steps. It returns early if the relation is already listed, gives it
     * a default rating if it has none, then writes it to the multimap and to the matching
     * per-scale set.
     */
    protected void addReliefActionRelation(PainReliefActionRelation rel) {
        MigraineEvent event = getMigraineEvent();
        Multimap<ReliefScale, PainReliefActionRelation> relationMultiMap = event.getPainReliefActions();

        // Checks every scale so that a relation already rated, say HELPFUL, is not added a second
        // time under another rating.
        for (ReliefScale scale : ReliefScale.values()) {
            Collection<PainReliefActionRelation> relActions = relationMultiMap.get(scale);
            if (relActions.contains(rel)) {
                return;
            }
        }

        // A relation with no rating is stored as UNSURE; this changes the relation object itself.
        if (rel.getScale() == null) {
            rel.setScale(ReliefScale.UNSURE);
        }

        // Guava's Multimap.get returns a live view, so this add writes into the multimap returned
        // by getPainReliefActions.
        relationMultiMap.get(rel.getScale()).add(rel);

        Set<PainReliefActionRelation> relActions;
        // The per-scale set is copied, extended and stored back through its setter, as the list
        // steps do. The SOMEWHAT_HELPFUL case falls through into default, which only breaks.
        switch (rel.getScale()) {
            case HELPFUL:
                relActions = new HashSet<PainReliefActionRelation>(event.getHelpfulReliefActions());
                relActions.add(rel);
                event.setHelpfulReliefActions(relActions);
                break;
            case UNHELPFUL:
                relActions = new HashSet<PainReliefActionRelation>(event.getUnhelpfulReliefActions());
                relActions.add(rel);
                event.setUnhelpfulReliefActions(relActions);
                break;
            case UNSURE:
                relActions = new HashSet<PainReliefActionRelation>(event.getUnsureReliefActions());
                relActions.add(rel);
                event.setUnsureReliefActions(relActions);
                break;
            case SOMEWHAT_HELPFUL:
                relActions = new HashSet<PainReliefActionRelation>(event.getSomeWhatHelpfulReliefActions());
                relActions.add(rel);
                event.setSomeWhatHelpfulReliefActions(relActions);
            default:
                break;
        }
    }

    /**
     * Works on a copy made with HashMultimap.create and then stores that copy on the event.
     * HashMultimap keeps each key and value pair only once.
     */
    protected void removeReliefActionRelation(PainReliefActionRelation rel) {
        MigraineEvent event = getMigraineEvent();
        Multimap<ReliefScale, PainReliefActionRelation> relations = HashMultimap.create(event.getPainReliefActions());

        // The relation's own rating is not consulted; it is removed from every scale.
        for (ReliefScale scale : ReliefScale.values()) {
            relations.remove(scale, rel);
        }

        event.setPainReliefActions(relations);
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable customizable) {
        hideReliefActionRelation((PainReliefActionRelation) customizable);
    }

    public String getHintLabel() {
        return activity.getString(R.string.reliefsHint);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getItemClass() {
        return PainReliefAction.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.addOtherRemediesTaken);
    }

    @Override
    protected List<PainReliefActionRelation> getAvailableItems() {
        List<PainReliefAction> availableReliefActions = getMigraineService().findReliefActions();

        // The values of all scales are merged into one set of already chosen relations. When the
        // event has no multimap, an empty set is passed instead, so mapToRelations never receives
        // null from here.
        if(getMigraineEvent().getPainReliefActions()!=null){
            return mapToRelations(new HashSet<PainReliefActionRelation>(getMigraineEvent().getPainReliefActions().values()
                    ), availableReliefActions);
        }
        
        return mapToRelations(Collections.<PainReliefActionRelation>emptySet(), availableReliefActions);
    }

    @Override
    protected Set<PainReliefActionRelation> getSelectedItems() {
        // Returns a fresh set of the relations across all ratings, or null when the event has no
        // multimap.
        if(getMigraineEvent().getPainReliefActions()!=null)
            return new HashSet<PainReliefActionRelation>(getMigraineEvent().getPainReliefActions().values());
        else return null;
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.RELIEFS;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable customizable) {
        addReliefActionRelation((PainReliefActionRelation) customizable);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable customizable) {
        removeReliefActionRelation((PainReliefActionRelation) customizable);
    }

    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters createParams) {
        PainReliefAction activity = new PainReliefAction(createParams.getName());
        activity.setCategory(createParams.getCategory());
        ValidatedEntity<PainReliefAction> createdActivity = getMigraineService().createReliefAction(activity);

        return rewrapEntity(createdActivity);
    }
}
