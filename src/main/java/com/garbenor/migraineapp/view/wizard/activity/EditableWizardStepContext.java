/*
 * Marks a relation-based wizard step as editable and lets subclasses turn a validated named
 * customizable, such as one just created by the service, into a validated relation that keeps its
 * attribute errors.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import app.ui2.NamedPatientCustomizableAdapter;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;

public abstract class EditableWizardStepContext extends RelationWizardStepContext {

    public EditableWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity) {
        super(title, subtitle, key, activity);
    }

    public EditableWizardStepContext(String title, String subtitle, String key, OptionsWizardStepActivity activity, NamedPatientCustomizableAdapter adapter) {
        super(title, subtitle, key, activity, adapter);
    }

    /**
     * Casts the wrapped entity to NamedPatientCustomizable, so callers must pass a wrapper around
     * one; the returned wrapper holds the relation built by createRelation.
     */
    protected ValidatedEntity rewrapEntity(ValidatedEntity validatedEntity) {
        ValidatedEntity validatedRelation = new ValidatedEntity<>(
                createRelation((NamedPatientCustomizable) validatedEntity.getEntity()));
        validatedRelation.setAttributeErrors(validatedEntity.getAttributeErrors());
        return validatedRelation;
    }

    @Override
    protected final boolean isEditable() {
        return true;
    }

}
