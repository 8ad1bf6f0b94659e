package com.garbenor.migraineapp.view.wizard.activity;

import services.common.ValidatedEntity;

/**
 * A step that shows, its own way, why a step save was refused.
 */
public interface WizardNavigationListener {
    void onValidationFailed(ValidatedEntity entity);
}
