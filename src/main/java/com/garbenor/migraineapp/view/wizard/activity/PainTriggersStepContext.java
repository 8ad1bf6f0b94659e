/*
 * Step context for the triggers wizard step. It reads and edits the trigger set on the current
 * migraine event, creates and hides triggers through the migraine service, and lists the available
 * triggers by mapping the event's selection onto all known triggers. Edits build a new set and
 * store it on the event rather than changing the stored set in place. After items are saved, the
 * shaded adapter is reshaded for the event's start time.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.controller.TriggerShadingController;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.resources.R;
import app.ui2.ShadedPainTriggerAdapter;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.wizard.WizardStepType;

public class PainTriggersStepContext extends EditableWizardStepContext {

    public static class Factory implements WizardStepContextFactory<PainTriggerRelation> {
        private static final long serialVersionUID = 5432039042414606062L;


        @Override
        public PainTriggersStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.triggers_step_title);
            String helpText = activity.getString(R.string.triggers_step_help);
            return new PainTriggersStepContext(title, helpText, activity);
        }
    }

    private final TriggerShadingController triggerHelper = new TriggerShadingController(false);

    private PainTriggersStepContext(
            String title, String helpText, OptionsWizardStepActivity activity) {
        // The store is a ShadedPainTriggerAdapter, which saveItems casts back in order to apply
        // shading.
        super(title, helpText, "triggers", activity, new ShadedPainTriggerAdapter(false));
    }

    protected void removeRelation(PainTriggerRelation item) {
        // A null trigger set is left as it is; removing the last trigger stores null, so callers
        // see null rather than an empty set.
        if (getMigraineEvent().getTriggers() != null) {
            Set triggers = new HashSet(getMigraineEvent().getTriggers());
            triggers.remove(item);
            getMigraineEvent().setTriggers(triggers);
            if (getMigraineEvent().getTriggers().isEmpty()) {
                getMigraineEvent().setTriggers(null);
            }
        }
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable item) {
        return createTriggerRelation((PainTrigger) item);
    }

    protected void hideRelation(PainTriggerRelation painTrigger) {
        // Hides the relation's underlying base item in the service, not the relation itself.
        getMigraineService().hideNamedPatientCustomizable(painTrigger.getBaseNPC());
    }


    @Override
    protected void hideCustomizable(NamedPatientCustomizable item) {
        hideRelation((PainTriggerRelation) item);
    }

    @Override
    public void saveItems(List items) {
        super.saveItems(items);
        // Shading runs after the base save and uses the event's start time.
        triggerHelper.applyShading((ShadedPainTriggerAdapter) store, getMigraineEvent().getStartTime());
    }

    @Override
    public String getTitle() {
        // Uses a different title resource from the one the factory passes to the constructor.
        return activity.getString(R.string.triggers_title);
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.add_trigger);
    }

    @Override
    public List getAvailableItems() {
        // The event's triggers can be null here when none are selected.
        return mapToRelations(getMigraineEvent().getTriggers(), getMigraineService().findTriggers());
    }

    protected PainTriggerRelation createTriggerRelation(PainTrigger item) {
        return new PainTriggerRelation(item);
    }

    @Override
    public WizardStepType getStepType() {
        return WizardStepType.TRIGGERS;
    }

    protected void addRelation(PainTriggerRelation result) {
        // A null set is first replaced with an empty one; the set is then copied, extended and
        // stored again.
        if (getMigraineEvent().getTriggers() == null) {
            getMigraineEvent().setTriggers(new HashSet());
        }
        Set triggers = new HashSet(getMigraineEvent().getTriggers());
        triggers.add(result);
        getMigraineEvent().setTriggers(triggers);
    }


    @Override
    protected void addCustomizable(NamedPatientCustomizable item) {
        addRelation((PainTriggerRelation) item);
    }


    @Override
    protected void removeCustomizable(NamedPatientCustomizable item) {
        removeRelation((PainTriggerRelation) item);
    }

    @Override
    public ValidatedEntity createCustomizable(NamedPatientCustomizableParameters parameters) {
        // Builds a trigger from the given name and category, saves it through the service and
        // rewraps whatever the service returns.
        PainTrigger painTrigger = new PainTrigger(parameters.getName());
        painTrigger.setCategory(parameters.getCategory());
        return rewrapEntity(getMigraineService().createTrigger(painTrigger));
    }

    @Override
    public Set getSelectedItems() {
        // Can be null, because removeRelation stores null when the last trigger is removed.
        return getMigraineEvent().getTriggers();
    }

    @Override
    public Class getItemClass() {
        return PainTrigger.class;
    }
}
