/*
 * Marks a relation-based wizard step as read only: isEditable reports false, and creating or
 * hiding an item throws UnsupportedOperationException. isEditable, createCustomizable and
 * rejectChange are final, so subclasses cannot re-enable editing through them, while
 * hideCustomizable may still be overridden.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import app.ui2.NamedPatientCustomizableAdapter;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.BaseNPCRelation;

public abstract class ReadOnlyWizardStepContext extends RelationWizardStepContext {

    public ReadOnlyWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity) {
        super(title, subtitle, key, activity);
    }

    public ReadOnlyWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity, NamedPatientCustomizableAdapter store) {
        super(title, subtitle, key, activity, store);
    }

    /**
     * Throws for any relation passed; subclasses can send other change paths here.
     */
    protected final void rejectChange(BaseNPCRelation relation) {
        throw new UnsupportedOperationException("Step is read only");
    }

    @Override
    protected final boolean isEditable() {
        return false;
    }

    @Override
    protected final ValidatedEntity createCustomizable(NamedPatientCustomizableParameters parameters) {
        throw new UnsupportedOperationException("Step is read only");
    }

    @Override
    protected void hideCustomizable(NamedPatientCustomizable item) {
        rejectChange((BaseNPCRelation) item);
    }
}
