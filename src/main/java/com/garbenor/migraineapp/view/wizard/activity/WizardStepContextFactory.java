/*
 * Declares a serializable factory that builds a wizard step context for a given options wizard
 * step activity.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import java.io.Serializable;

import services.migraine.NamedPatientCustomizable;

public interface WizardStepContextFactory<T extends NamedPatientCustomizable<T>> extends Serializable {

    WizardStepContext newStepContext(OptionsWizardStepActivity wizardStepActivity);

}
