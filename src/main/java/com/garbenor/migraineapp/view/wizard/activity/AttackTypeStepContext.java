/*
 * Lets the user describe which attack types a migraine episode had. The factory picks the subtitle
 * depending on whether the wizard is in review mode. Add and remove keep the event's attack-type
 * set with the same copy-and-replace rule as the other list steps, storing null once the set
 * empties. Reading the selection has a side effect. Once the wizard has started and nothing is
 * selected, the first available type named as none is written into the event, and the activity is
 * asked to refresh.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import migraine.wizard.MigraineWizard;

import services.common.ValidatedEntity;
import services.migraine.AttackType;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.wizard.WizardStepType;

import app.resources.R;

public class AttackTypeStepContext extends EditableWizardStepContext {

    public static class Factory implements WizardStepContextFactory<AttackTypeRelation> {

        private static final long serialVersionUID = 2570032947306332264L;

        @Override
        public AttackTypeStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.post20DescribeThisEpisode);
            // Review mode is read once, when the factory builds the context, so the subtitle does
            // not change for the life of that context.
            String subtitle = MigraineWizard.getWizard().isReviewMode() ? activity.getString(R.string.post20IndicateHowSevere) : activity
                            .getString(R.string.post20IndicateTheMostPrimary);
            return new AttackTypeStepContext(title, subtitle, activity);
        }
    }

    public AttackTypeStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        super(title, subtitle, "attack-types", activity);
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable model) {
        return createAttackTypeRelation((AttackType) model);
    }

    protected void hideAttackTypeRelation(AttackTypeRelation rel) {
        getMigraineService().hideNamedPatientCustomizable(rel.getBaseNPC());
    }

    protected AttackTypeRelation createAttackTypeRelation(AttackType model) {
        return new AttackTypeRelation(model);
    }

    protected void addAttackTypeRelation(AttackTypeRelation rel) {
        if (getMigraineEvent().getAttackTypes() == null) {
            getMigraineEvent().setAttackTypes(new HashSet<AttackTypeRelation>());
        }
        // The event's set is replaced by a new copy on every add, so references read from the
        // event earlier point to the old set.
        Set<AttackTypeRelation> newRelSet = new HashSet<AttackTypeRelation>(getMigraineEvent().getAttackTypes());
        newRelSet.add(rel);
        getMigraineEvent().setAttackTypes(newRelSet);
    }

    /**
     * Removing the last attack type stores null: a set of {None} minus None becomes {} and then
     * null.
     */
    protected void removeAttackTypeRelation(AttackTypeRelation rel) {
        if (getMigraineEvent().getAttackTypes() != null) {
            Set<AttackTypeRelation> newRelSet = new HashSet<AttackTypeRelation>(getMigraineEvent().getAttackTypes());
            newRelSet.remove(rel);
            getMigraineEvent().setAttackTypes(newRelSet);
            if (getMigraineEvent().getAttackTypes().isEmpty())
                getMigraineEvent().setAttackTypes(null);
        }
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable customizable) {
        hideAttackTypeRelation((AttackTypeRelation) customizable);
    }

    public String getHintLabel() {
        return activity.getString(R.string.attackTypesHint);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getItemClass() {
        return AttackType.class;
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.addNew);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<AttackTypeRelation> getAvailableItems() {
        List<AttackType> availableAttackTypes = getMigraineService().findAttackTypes();
        // The available list comes from the service on every call, and getSelectedItems calls it
        // too.
        return mapToRelations(getMigraineEvent().getAttackTypes(), availableAttackTypes);
    }

    @Override
    protected Set<AttackTypeRelation> getSelectedItems() {
        // Example: the wizard has started, the event has no attack types, and the service returns
        // [Migraine, None]. None is found, written to the event, and added to the local set, and
        // the method returns {None}. On the next call the event's set is not empty, so nothing is
        // preselected again.
        Set<AttackTypeRelation> attackTypeSet = getMigraineEvent().getAttackTypes();
        if (this.activity.isWizardStarted()) {
            // Preselect the "none" attack type when nothing has been chosen yet
            AttackTypeRelation noneRelation = null;
            // Preselection is only considered when nothing is chosen; any existing choice is left
            // as it is.
            if (attackTypeSet == null || attackTypeSet.size() == 0) {
                List<AttackTypeRelation> attackTypeList = getAvailableItems();
                if (attackTypeList != null && attackTypeList.size() > 0) {
                    for (AttackTypeRelation candidate : attackTypeList) {
                        // The first candidate that reports hasNameAsNone wins; if there is none,
                        // the selection stays empty.
                        if (candidate.hasNameAsNone()) {
                            noneRelation = candidate;
                            break;
                        }
                    }
                }
            }

            if (noneRelation != null) {
                // This replaces the event's set with a copy, so the local attackTypeSet still
                // refers to the set read before. The next lines add the relation to it as well, so
                // the return value includes it.
                addAttackTypeRelation(noneRelation);

                if (attackTypeSet == null) {
                    attackTypeSet = new HashSet<AttackTypeRelation>();
                }
                attackTypeSet.add(noneRelation);
                // The selection changed inside a getter, so the activity is asked to schedule a
                // refresh of what it shows.
                this.activity.scheduleRefresh();
            }
        }
        return attackTypeSet;
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.ATTACK_TYPE;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable customizable) {
        addAttackTypeRelation((AttackTypeRelation) customizable);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable customizable) {
        removeAttackTypeRelation((AttackTypeRelation) customizable);
    }

    @Override
    protected ValidatedEntity createCustomizable(NamedPatientCustomizableParameters createParams) {
        // The new attack type takes its name and category from the parameters, and the service's
        // ValidatedEntity result is converted by rewrapEntity.
        AttackType activity = new AttackType(createParams.getName());
        activity.setCategory(createParams.getCategory());
        ValidatedEntity<AttackType> createdActivity = getMigraineService().createAttackType(activity);

        return rewrapEntity(createdActivity);
    }
}
