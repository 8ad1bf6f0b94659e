/*
 * Asks the user to pick the single most bothersome symptom from the symptoms already recorded on
 * the migraine event. The step is read-only: it offers no item class, so getItemClass throws
 * NotSupportedException. It also reports that deselecting is not supported. The choice is one
 * field on the event, so adding sets it and removing clears it. A new choice therefore replaces
 * the old one rather than adding to it.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.javax.ws.rs.NotSupportedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.ui2.NamedPatientCustomizableAdapter;

import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.Symptom;
import services.migraine.migrainerel.BaseNPCRelation;
import services.migraine.migrainerel.SymptomRelation;
import services.migraine.wizard.WizardStepType;

import app.resources.R;

public class BothersomeSymptomStepContext extends ReadOnlyWizardStepContext {

    public static class Factory implements WizardStepContextFactory {

        private static final long serialVersionUID = -6471139752681506908L;

        @Override
        public BothersomeSymptomStepContext newStepContext(OptionsWizardStepActivity activity) {
            String title = activity.getString(R.string.post20MostBothersomeMy);
            String subtitle = activity.getString(R.string.post20SelectOneFrom);
            return new BothersomeSymptomStepContext(title, subtitle, activity);
        }
    }

    private BothersomeSymptomStepContext(String title, String subtitle, OptionsWizardStepActivity activity) {
        // Passes a NamedPatientCustomizableAdapter to the read-only base for rendering the symptom
        // rows.
        super(title, subtitle, "bothersome_symptom", activity, new NamedPatientCustomizableAdapter());
    }

    @Override
    protected BaseNPCRelation createRelation(NamedPatientCustomizable model) {
        return createSymptomRelation((Symptom) model);
    }

    protected SymptomRelation createSymptomRelation(Symptom model) {
        return new SymptomRelation(model);
    }

    protected void setBothersomeSymptomRelation(SymptomRelation rel) {
        getMigraineEvent().setBothersomeSymptom(rel);
    }

    protected void clearBothersomeSymptomRelation(SymptomRelation rel) {
        // The argument is ignored; whatever symptom is currently chosen is cleared.
        getMigraineEvent().setBothersomeSymptom(null);
    }

    @Override
    protected boolean supportsDeselect() {
        return false;
    }

    @Override
    public Class getItemClass() {
        throw new NotSupportedException();
    }

    @Override
    public String getAddLabel() {
        return activity.getString(R.string.bothersomeSymptomAddLabel);
    }

    @Override
    protected List<SymptomRelation> getAvailableItems() {
        MigraineEvent event = getMigraineEvent();
        // The options are a copy of the event's recorded symptoms. ArrayList's copy constructor
        // throws NullPointerException if getSymptoms returns null.
        return new ArrayList<SymptomRelation>(event.getSymptoms());
    }

    @Override
    protected Set<SymptomRelation> getSelectedItems() {
        // Never returns null, unlike the list steps: the result is either one relation or an empty
        // set.
        SymptomRelation selected = getMigraineEvent().getBothersomeSymptom();
        if (selected != null) {
            return Collections.singleton((SymptomRelation) selected);
        } else {
            return Collections.emptySet();
        }
    }

    @Override
    protected WizardStepType getStepType() {
        return WizardStepType.BOTHERSOME_SYMPTOM;
    }

    @Override
    protected void addCustomizable(NamedPatientCustomizable customizable) {
        // Setting the field replaces any earlier choice, so at most one symptom is ever selected.
        setBothersomeSymptomRelation((SymptomRelation) customizable);
    }

    @Override
    protected void removeCustomizable(NamedPatientCustomizable customizable) {
        clearBothersomeSymptomRelation((SymptomRelation) customizable);
    }
}
